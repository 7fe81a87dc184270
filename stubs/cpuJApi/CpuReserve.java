// Stand-in for the CPU reservation API (cpuJApi), whose scheduler and native library can't be had here.
package cpuJApi;

import java.util.Map;

public class CpuReserve
{
    static final Map<String, Integer> VALUES = Map.of("CPU_RT_PCPT", 2, "CPU_RT_PVPT", 4, "CPU_RT_ACPU", 1);

    String type;
    double[] values;    // period, peak, sustainable, burst (ms); or the peak utilization for CPU_RT_ACPU

    // Reads a reservation class and its values at args[cur]; returns how many arguments it took, 0 if none
    public int parse(String[] args, int cur)
    {
        values = values(args, cur, VALUES);
        if (values == null)
            return 0;
        type = args[cur];
        return values.length + 1;
    }

    // The numbers after the class named at args[cur], as many as counts gives it; null if unknown, missing or not a number
    static double[] values(String[] args, int cur, Map<String, Integer> counts)
    {
        Integer count = cur < args.length ? counts.get(args[cur]) : null;
        if (count == null || cur + count >= args.length)
            return null;
        double[] values = new double[count];
        try {
            for (int i=0; i<count; i++)
                values[i] = Double.parseDouble(args[cur + 1 + i]);
        } catch (NumberFormatException e) {
            return null;
        }
        return values;
    }
}

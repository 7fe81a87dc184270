// Stand-in for the CPU reservation API (cpuJApi), whose scheduler and native library can't be had here.
package cpuJApi;

import java.util.Map;

public class AdaptStrategy
{
    static final Map<String, Integer> VALUES = Map.of("ADAPT_EXPO", 2, "ADAPT_EXPO_UP", 2, "ADAPT_EXPO_RANGE", 4, "ADAPT_STAT", 2);

    String type;
    double[] values;    // windowSize, then alpha (and max, min) or nonconformFreq

    // Reads a strategy and its values at args[cur]; returns how many arguments it took, 0 if none
    public int parse(String[] args, int cur)
    {
        values = CpuReserve.values(args, cur, VALUES);
        if (values == null)
            return 0;
        type = args[cur];
        return values.length + 1;
    }
}

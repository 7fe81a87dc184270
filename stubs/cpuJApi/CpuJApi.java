// Stand-in for the CPU reservation API (cpuJApi), whose scheduler and native library can't be had here.
// It admits a reservation and paces yield() to it by sleeping; it enforces no budget, so an adaptive
// strategy is held but changes nothing it does.
package cpuJApi;

public class CpuJApi
{
    static boolean open, started;
    static CpuReserve reserve;
    static AdaptStrategy strategy;
    static long start, last;    // ns: the first period's start, the end of the last yield

    // Opens the session: there is no server to reach
    public static boolean init()
    {
        open = true;
        started = false;
        reserve = null;
        strategy = null;
        return true;
    }

    // Admission: holds a reservation that asks for no more than the whole CPU
    public static boolean reserve(CpuReserve cr)
    {
        boolean fits = cr.type.equals("CPU_RT_ACPU") ? cr.values[0] <= 1 : cr.values[1] <= cr.values[0];
        if (!open || !fits)
            return false;
        reserve = cr;
        return true;
    }

    public static boolean setAdaptStrategy(AdaptStrategy as)
    {
        if (reserve == null)
            return false;
        strategy = as;
        return true;
    }

    // The first period begins now
    public static boolean start()
    {
        if (reserve == null)
            return false;
        start = last = System.nanoTime();
        started = true;
        return true;
    }

    // Gives up the rest of the period, or sleeps so the time since the last yield kept to the utilization
    public static boolean yield()
    {
        if (!started)
            return false;
        long now = System.nanoTime(), wake;
        if (reserve.type.equals("CPU_RT_ACPU")) {
            double util = reserve.values[0];
            wake = now + (long) ((now - last) * (1 - util) / util);
        } else {
            long period = (long) (reserve.values[0] * 1000000);
            wake = start + ((now - start) / period + 1) * period;
        }
        try {
            Thread.sleep((wake - now) / 1000000, (int) ((wake - now) % 1000000));
        } catch (InterruptedException e) {
            return false;
        }
        last = System.nanoTime();
        return true;
    }
}

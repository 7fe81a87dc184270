// Stand-in for the CPU reservation API (cpuJApi), whose scheduler and native library can't be had here.
package cpuJApi;

import java.lang.management.ManagementFactory;
import com.sun.management.OperatingSystemMXBean;

// Prints the process's CPU use once a second, from a daemon thread
public class ProcStats extends Thread
{
    public ProcStats()
    {
        super("ProcStats");
        setDaemon(true);
        start();
    }

    public void run()
    {
        OperatingSystemMXBean os = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        long cpu = os.getProcessCpuTime(), time = System.nanoTime();
        while (true) {
            try {
                sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            long cpuNow = os.getProcessCpuTime(), timeNow = System.nanoTime();
            long cpuMs = (cpuNow - cpu) / 1000000, ms = (timeNow - time) / 1000000;
            System.out.println("ProcStats: cpu " + cpuMs + " ms in " + ms + " ms (" + (100 * cpuMs / ms) + "%)");
            cpu = cpuNow;
            time = timeNow;
        }
    }
}

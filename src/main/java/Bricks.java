/*
 * Runs a breakout game inside an applet panel that main places in a frame. A low-priority thread
 * increments a tick counter and calls repaint in a loop; update forwards to paint, which draws the
 * scoreboard and polls paddle and brick collisions. It then moves the ball and paddle, or shows a
 * message for the won, lost or stopped state. Keys set the paddle's movement flags and switch
 * nGameStatus. A CpuReserve and AdaptStrategy parsed from the command line are passed to CpuJApi
 * before the loop starts, and yielding through CpuJApi replaces the fixed sleep.
 */
import cpuJApi.AdaptStrategy;
import cpuJApi.CpuJApi;
import cpuJApi.CpuReserve;
import cpuJApi.ProcStats;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.util.Vector;

public class Bricks extends Applet implements Runnable
{
    static final int WIDTH = 543;
    static final int HEIGHT = 500;
    /**
     * Equals the 7 columns times 5 rows laid out in newgame; detectStuff counts down from it to
     * detect a win.
     */
    static final int BRICKS= 35;
    static final int SLEEP = 20;
    static final int GAME_STOPPED = 0;
    static final int GAME_RUNNING = 1;
    static final int GAME_WON = 2;
    static final int GAME_LOST = 3;
    
    Ball bllBall;
    Paddle pdlPad;
    Brick brkOne;
    Thread thrTime;
    Vector vctBricks;
    Font fntScore;
    String sScore;
    Font fntMessage, fntWelcome, fntInstr;

    // Rate calculation variables
    long t1 = 0;
    int nTime1 = 0;
    int nTime2 = 0;
    
    int nScore = 0;
    int nTime = 0;
    int nBricks;
    /**
     * Set by newgame so the next paint draws the whole wall once; later frames erase single bricks
     * only.
     */
    boolean bOneTime = false;
    /**
     * Ball writes GAME_LOST here directly, and detectStuff writes GAME_WON.
     */
    int nGameStatus = GAME_STOPPED;
    
    CpuReserve _cr;
    AdaptStrategy _as;

    /**
     * The reserve and strategy may be null, in which case run skips CpuJApi and sleeps SLEEP ms
     * per tick.
     */
    public void init(CpuReserve cr, AdaptStrategy as)
    {       
        _cr = cr;
        _as = as;

        // Setup background
        setBackground(Color.black);
        resize(WIDTH, HEIGHT);

        // Create threads and font
        fntScore = new Font("Courier", Font.BOLD, 12);
        fntMessage = new Font("Courier", Font.BOLD, 40);
        fntWelcome = new Font("Times",  Font.BOLD, 48);
        fntInstr = new Font("Times",  Font.BOLD, 32);
        thrTime = new Thread(this);

        // Start thread at lowest priority
        thrTime.setPriority(Thread.MIN_PRIORITY);
        thrTime.start();
        // The thread is started and parked at once; it runs only after start resumes it.
        thrTime.suspend();

    }
    
    public void start()
    {
        thrTime.resume();
    }

    public void newgame()
    {
        nGameStatus = GAME_RUNNING;

        // Setup scoreboard
        nScore = 0;
        nTime = 0;
        nBricks = BRICKS;
        bOneTime = true;
        Graphics g = getGraphics();
        g.setColor(Color.black);
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.dispose();
        // The ball starts at the horizontal centre, 100 pixels above the bottom, moving right 4
        // and up 8 per tick.
        bllBall = new Ball(this, WIDTH / 2, HEIGHT - 100, 4, -8, Color.red);
        pdlPad = new Paddle(bllBall);
        vctBricks = new Vector();

        // Setup bricks
        for (int x=0; x<7; x++) {
            // Columns are 78 pixels apart, a 75-pixel brick plus a 3-pixel gap, so column 6 starts
            // at 468 and ends at 543, the window width. Rows are 23 apart and score from 30 points
            // at the top to 10 at the bottom.
            vctBricks.addElement(new Brick(this, x * 78, 40, Color.yellow, bllBall, 30));
            vctBricks.addElement(new Brick(this, x * 78, 63, Color.cyan,   bllBall, 25));
            vctBricks.addElement(new Brick(this, x * 78, 86, Color.magenta,bllBall, 20));
            vctBricks.addElement(new Brick(this, x * 78, 109,Color.blue,   bllBall, 15));
            vctBricks.addElement(new Brick(this, x * 78, 132,Color.white,  bllBall, 10));
        }
    }

    public void stop()
    {
        thrTime.suspend();
    }

    /**
     * Draws one frame, and also moves the game on, because collision checks and ball and paddle
     * movement happen here.
     */
    public synchronized void paint(Graphics g)
    {
        // If game is running, display objects
        if (nGameStatus == GAME_RUNNING) {
            g.setFont(fntScore);

            // Draw scoreboard
            g.setColor(Color.black);
            g.fillRect(0, 200, 150, 50);
            g.setColor(Color.white);
            sScore = "Score:  " + nScore;
            g.drawString(sScore, 10, 210);

            sScore = " Time:  " + nTime;
            g.drawString(sScore, 10, 230);

            // Compute rate per second
            long t2 = System.currentTimeMillis();
            // Rate is ticks counted per window of over 1000 ms (20 * 50). With nTime1 = 500 and
            // nTime = 548 when the window closes, the rate shows 48.
            if (t1 == 0) {
                // Init
                t1 = t2;  nTime1 = 0; nTime2 = 0;
            } else if ((t2 - t1) > (20 * 50)) {
                // Compute rate over the last second
                t1 = t2;  nTime2 = nTime - nTime1;  nTime1 = nTime;
            }
            sScore = " Rate:  " + nTime2;
            g.drawString(sScore, 10, 250);

            // Draw bricks
            if (bOneTime) {
	            bOneTime = false;
	            for (int x=0; x<BRICKS; x++)
	            {
	                brkOne = (Brick) vctBricks.elementAt(x);
	                brkOne.paint(g);
	            }
            }

            // Look for collisions
            detectStuff();

            // Draw ball and paddle again
            bllBall.paint(g);
            pdlPad.paint(g);
        // Display a winning message
        } else if (nGameStatus == GAME_WON) {
            // Resetting t1 makes the rate restart from zero when a new game is next drawn.
            t1 = 0;  g.setColor(Color.red);
            g.setFont(fntMessage);
            g.drawString("You Win!", 175, HEIGHT / 2);
        // Display a losing message
        } else if (nGameStatus == GAME_LOST) {
            t1 = 0;  g.setColor(Color.red);
            g.setFont(fntMessage);
            g.drawString("You Lose!", 150, HEIGHT / 2);
        } else if (nGameStatus == GAME_STOPPED) {
            t1 = 0;  g.setColor(Color.red);
            g.setFont(fntWelcome);
            g.drawString("Welcome to BRICKS!", 30, HEIGHT / 5);
            g.setColor(Color.cyan);
            g.setFont(fntInstr);
            g.drawString("Press 'S' to start.", 130, HEIGHT/2);
            g.drawString("Use 'K' and 'L' to move paddle.", 30, HEIGHT - 200);
            g.drawString("Press 'Q' to stop.", 135, HEIGHT - 150);
        }
    }

    /**
     * Runs before the ball moves, so tests use the position from the previous frame.
     */
    public void detectStuff()
    {
        pdlPad.detectBall();

        for (int x=0; x<nBricks; x++)
        {
            brkOne = (Brick) vctBricks.elementAt(x);

            if (brkOne.detectBall()) {
                // Decrementing x rechecks the index that the next brick shifts into after removal,
                // so no brick is skipped.
                vctBricks.removeElementAt(x--);
                nBricks--;
            }
        }

        if (nBricks == 0) {
            nGameStatus = GAME_WON;
            DeleteStuff();
        }
    }

    public void DeleteStuff()
    {
    }

    /**
     * Overridden so AWT does not clear the panel before painting; the ball and paddle erase their
     * own old images in black.
     */
    public void update(Graphics g)
    {
        paint(g);
    }

    public void run()
    {
        // Each CpuJApi step only prints a message on failure; the game loop starts regardless.
        if (_cr != null) {
            if (!CpuJApi.init()) {
                System.out.println("Error in init()");
            }
            if (!CpuJApi.reserve(_cr)) {
                System.out.println("Error in reserve()");
            }
            if ( (_as != null) && !CpuJApi.setAdaptStrategy(_as) ) {
                System.out.println("Error in setAdaptStrategy()");
            }
            if (!CpuJApi.start()) {
                System.out.println("Error in start()");
            }
        }

        new ProcStats();

        // Keep going forever
        while(true) {
            // The counter keeps running in every game state; paint shows it as Time and uses it
            // for the rate.
            nTime++;
            repaint();
            try {
                if (_cr != null) {
                    // With a reserve, the thread yields to the JVM and to CpuJApi instead of
                    // sleeping, so tick speed depends on the CPU share it gets.
                    thrTime.yield();
                    CpuJApi.yield();
                } else {
                    thrTime.sleep(SLEEP);
                }
            } catch (Exception e) { }
        }
    }

    // Handle key events for the paddle and game control
    public boolean keyDown(Event ev, int nKey)
    {
        switch (nKey) {
            case 'K':
            case 'k':
                if (pdlPad != null)
                    pdlPad.bMoveLeft = true;
                break;

            case 'L':
            case 'l':
                if (pdlPad != null)
                    pdlPad.bMoveRight = true;
                break;

            case 'q':
            case 'Q':
                // Only Q and S change game state; the movement keys do nothing until newgame has
                // created a paddle.
                if (nGameStatus != GAME_STOPPED) {
                    nGameStatus = GAME_STOPPED;
                    // Clear window
                    Graphics g = getGraphics();
                    g.setColor(Color.black);
                    g.fillRect(0, 0, WIDTH, HEIGHT);
                    g.dispose();
                }
                break;
                
            case 's':
            case 'S':
                if (nGameStatus != GAME_RUNNING) {
                newgame();
                }
        }
        // Returning true reports every key as handled, including unused ones.
        return true;
    }

    public boolean keyUp(Event ev, int nKey)
    {
        switch (nKey) {
            case 'K':
            case 'k':
                if (pdlPad != null)
                    pdlPad.bMoveLeft = false;
                break;

            case 'L':
            case 'l':
                if (pdlPad != null)
                    pdlPad.bMoveRight = false;
        }
        return true;
    }

    static void usage() {
        System.out.println("Usage: java Bricks");
        System.out.println("  -reserve CPU_RT_PCPT period<ms> peakProcessingTime<ms>");
        System.out.println("           CPU_RT_PVPT period<ms> peakProcessingTime<ms> sustainableProcessingTime<ms> burstTolerance<ms>");
        System.out.println("           CPU_RT_ACPU peakProcessingUtil");
        System.out.println("  -adapt   ADAPT_EXPO windowSize alpha");
        System.out.println("           ADAPT_EXPO_UP windowSize alpha");
        System.out.println("           ADAPT_EXPO_RANGE windowSize alpha max min");
        System.out.println("           ADAPT_STAT windowSize nonconformFreq");
        System.exit(0);
    }
    
    // Main entry point
    public final static void main(String args[])
    {
        int cur;
        CpuReserve     cr  = null;
        AdaptStrategy  as  = null;
        int ret;

        // Parse args
        for (cur=0; cur<args.length; ) {

            if (args[cur].equals("-reserve")) {
                cur++;
                cr = new CpuReserve();
                // parse returns how many arguments it consumed after the flag; 0 means invalid
                // input, and usage then exits the program.
                if ((ret = cr.parse(args, cur)) == 0) {
                    usage();
                }
                cur += ret;

            } else if (args[cur].equals("-adapt")) {
                cur++;
                as = new AdaptStrategy();
                if ((ret = as.parse(args, cur)) == 0) {
                    usage();
                }
                cur += ret;

            } else {
                // Any argument that is not an option flag also ends the program through usage.
                usage();
            }
        }

        Frame f = new Frame("Bricks");
        Bricks game = new Bricks();
        game.init(cr, as);
        game.start();
        f.add("Center", game);
        // The frame is made 10 pixels wider and 30 taller than the game panel.
        f.resize(WIDTH+10, HEIGHT+30);

        f.show();
    }
}

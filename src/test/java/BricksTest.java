/*
 * Tests drive Bricks through its public entry point. start runs main and takes the game from the
 * window, press and release call the key handlers directly, and ball plants the ball's position
 * and speed. frames and drawn step the game by calling paint themselves, so with the game's lock
 * held each result depends only on the frames the test paints. Options that end the program or
 * print errors run in a separate JVM through child, and close disposes the window after every
 * test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Event;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

// Plays Bricks as its main starts it. paint is synchronized on the Bricks, so a test holds that lock
// while it sets up and steps frames, and the game thread moves nothing.
public class BricksTest
{
    Frame frame;
    Bricks game;

    // Starts Bricks as a user does and takes the game from the window main shows
    void start(String... args)
    {
        Bricks.main(args);
        Frame[] frames = Frame.getFrames();
        frame = frames[frames.length - 1];
        // The game is taken as the window's first component; if it is anything else the cast fails
        // and so does the test.
        game = (Bricks) frame.getComponent(0);
    }

    @After
    public void close()
    {
        // frame stays null for tests that only use child, since they never call start.
        if (frame != null)
            frame.dispose();
    }

    void press(char key)
    {
        // Calling keyDown directly skips the AWT event queue, so the key takes effect at once and
        // under the lock the test holds.
        game.keyDown(new Event(game, Event.KEY_PRESS, null), key);
    }

    void release(char key)
    {
        game.keyUp(new Event(game, Event.KEY_RELEASE, null), key);
    }

    void frames(int count)
    {
        // Each call paints one frame on the window's Graphics; keysMoveThePaddleWhileHeld counts
        // on this, with three frames of a held key moving the paddle 30.
        for (int i=0; i<count; i++)
            game.paint(game.getGraphics());
    }

    void ball(int x, int y, float dx, float dy)
    {
        game.bllBall.nPosX = x;
        game.bllBall.nPosY = y;
        game.bllBall.fDeltaX = dx;
        game.bllBall.fDeltaY = dy;
    }

    // Whether the next frame, painted on its own, has the colour within the rows
    boolean drawn(Color color, int top, int bottom)
    {
        // A fresh image holds only this one frame's pixels, so nothing painted earlier can match.
        BufferedImage image = new BufferedImage(Bricks.WIDTH, Bricks.HEIGHT, BufferedImage.TYPE_INT_RGB);
        game.paint(image.getGraphics());
        // Rows run from top up to but not including bottom, and a pixel must match the colour's
        // RGB exactly.
        for (int y=top; y<bottom; y++)
            for (int x=0; x<Bricks.WIDTH; x++)
                if (image.getRGB(x, y) == color.getRGB())
                    return true;
        return false;
    }

    // Runs Bricks in a JVM of its own and returns what it prints, up to a line that holds the text, or to its end
    static String child(String until, String... args) throws Exception
    {
        // Starts the same java binary as the test, with the directory or jar that Bricks was
        // loaded from as the class path.
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
            new File(Bricks.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath(), "Bricks"));
        command.addAll(List.of(args));
        // Standard error is merged in so error messages are captured along with the usage text.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
                // When until is null the loop reads to the end of the stream, which comes when the
                // child exits.
                if (until != null && line.contains(until))
                    break;
            }
        } finally {
            // The child would otherwise keep playing after the wanted line, so it is killed once
            // reading stops.
            process.destroy();
        }
        return out.toString();
    }

    @Test
    public void startShowsTheWelcomeScreen()
    {
        start();
        assertEquals("Bricks", frame.getTitle());
        synchronized (game) {
            assertEquals(Bricks.GAME_STOPPED, game.nGameStatus);
            assertTrue(drawn(Color.red, 50, 110));
            assertTrue(drawn(Color.cyan, 220, 360));
        }
    }

    @Test
    public void newGameLaysTheWallAndKeepsTheScoreboard() throws Exception
    {
        start();
        // The game thread runs frames during the pause, so nTime has grown before s; after s it
        // should be back to at most 2.
        Thread.sleep(300);
        synchronized (game) {
            press('s');
            assertEquals(Bricks.GAME_RUNNING, game.nGameStatus);
            assertTrue(game.nTime <= 2);
            assertEquals(35, game.vctBricks.size());
            Color[] colors = { Color.yellow, Color.cyan, Color.magenta, Color.blue, Color.white };
            // Bricks run down each column first: for i = 7, the colour is magenta, the score 30 -
            // 10 = 20, x is 78 and y is 40 + 46 = 86.
            for (int i=0; i<35; i++) {
                Brick brick = (Brick) game.vctBricks.elementAt(i);
                assertEquals(colors[i % 5], brick.clrBrick);
                assertEquals(30 - 5 * (i % 5), brick.nScore);
                assertEquals(i / 5 * 78, brick.nPosX);
                assertEquals(40 + 23 * (i % 5), brick.nPosY);
            }
            assertEquals(Color.red, game.bllBall.clrBall);
            assertEquals(Color.green, game.pdlPad.clrPaddle);
            assertTrue(drawn(Color.white, 195, 255));

            // S is ignored while a game runs
            game.vctBricks.removeElementAt(0);
            press('S');
            assertEquals(34, game.vctBricks.size());
        }
        // With the lock released the game thread plays alone, so after 1.2 s more than 20 frames
        // have passed.
        Thread.sleep(1200);
        assertTrue(game.nTime > 20);
        assertTrue(game.nTime2 > 0);
    }

    @Test
    public void keysMoveThePaddleWhileHeld()
    {
        start();
        synchronized (game) {
            // Paddle keys on the welcome screen, before any game, do nothing
            press('k');
            release('l');
            press('s');
            int x = game.pdlPad.nPosX;
            press('l');
            frames(3);
            assertEquals(x + 30, game.pdlPad.nPosX);
            release('l');
            frames(1);
            assertEquals(x + 30, game.pdlPad.nPosX);
            // An upper-case K also moves the paddle; one frame takes it 10 left, from x + 30 to x
            // + 20.
            press('K');
            frames(1);
            release('K');
            assertEquals(x + 20, game.pdlPad.nPosX);

            // It stops at the walls
            game.pdlPad.nPosX = 5;
            press('k');
            frames(1);
            release('k');
            // From x 5 a 10-pixel step left would reach -5, so the paddle is held at 0.
            assertEquals(0, game.pdlPad.nPosX);
            game.pdlPad.nPosX = Bricks.WIDTH - Paddle.WIDTH - 5;
            press('l');
            frames(1);
            assertEquals(Bricks.WIDTH - Paddle.WIDTH, game.pdlPad.nPosX);
        }
    }

    @Test
    public void ballBouncesOffTheWallsAndThePaddleTop()
    {
        start();
        synchronized (game) {
            press('s');
            // At x 2 with dx -4 the ball would reach -2; it is clamped to 0 and dx is reversed to
            // 4.
            ball(2, 300, -4, 8);
            frames(1);
            assertEquals(0, game.bllBall.nPosX);
            assertEquals(4, game.bllBall.fDeltaX, 0);
            // The ball would pass the right edge, so it is clamped to WIDTH - DIAMETER and dx is
            // reversed.
            ball(Bricks.WIDTH - 32, 300, 4, 8);
            frames(1);
            assertEquals(Bricks.WIDTH - Ball.DIAMETER, game.bllBall.nPosX);
            assertEquals(-4, game.bllBall.fDeltaX, 0);
            ball(300, 3, 4, -8);
            frames(1);
            assertEquals(0, game.bllBall.nPosY);
            assertEquals(8, game.bllBall.fDeltaY, 0);

            // Above the paddle's middle, still: back up, and the sideways speed grows along its way
            ball(game.pdlPad.nPosX + Paddle.WIDTH / 2 - Ball.RADIUS, game.pdlPad.nPosY - 29, 4, 8);
            frames(1);
            assertEquals(-8, game.bllBall.fDeltaY, 0);
            assertEquals(4.4, game.bllBall.fDeltaX, 0.001);
            assertEquals(Bricks.GAME_RUNNING, game.nGameStatus);
        }
    }

    @Test
    public void paddleMotionChangesTheBallsSidewaysSpeed()
    {
        start();
        synchronized (game) {
            press('s');
            // With the paddle moving left, dx drops by 0.4 (4 to 3.6, -4 to -4.4); when it is not
            // moving left, dx rises by 0.4 (-4 to -3.6).
            float[][] cases = {     // moving left?, dx before, dx after
                { 1, 4, 3.6f }, { 1, -4, -4.4f }, { 0, -4, -3.6f } };
            for (float[] c : cases) {
                game.pdlPad.nPosX = 200;
                game.pdlPad.bMoveLeft = c[0] == 1;
                // x 225 over a paddle at 200 puts the ball on the paddle's top, not its sides.
                ball(225, game.pdlPad.nPosY - 29, c[1], 8);
                frames(1);
                assertEquals(c[2], game.bllBall.fDeltaX, 0.001);
                assertEquals(-8, game.bllBall.fDeltaY, 0);
            }
        }
    }

    @Test
    public void paddleSidesSendTheBallBackOutwards()
    {
        start();
        synchronized (game) {
            press('s');
            int x = game.pdlPad.nPosX, y = game.pdlPad.nPosY - 25;
            // Near the left end, dx 4 becomes -4.8 and dy 8 becomes -6.4, so the ball leaves
            // outward and up.
            ball(x - 26, y, 4, 8);
            frames(1);
            assertEquals(-4.8, game.bllBall.fDeltaX, 0.001);
            assertEquals(-6.4, game.bllBall.fDeltaY, 0.001);
            ball(x + Paddle.WIDTH - 11, y, -4, 8);
            frames(1);
            assertEquals(4.8, game.bllBall.fDeltaX, 0.001);
            assertEquals(-6.4, game.bllBall.fDeltaY, 0.001);
        }
    }

    @Test
    public void ballBreaksBricksFromBelowAndAbove()
    {
        start();
        synchronized (game) {
            press('s');
            Brick white = (Brick) game.vctBricks.elementAt(4);
            // Moving up from y 150, the ball hits column 0's white brick at y 132, which is worth
            // 30 - 5 * 4 = 10; the brick is repainted black and dy turns to 8.
            ball(20, 150, 0, -8);
            frames(1);
            assertFalse(game.vctBricks.contains(white));
            assertEquals(34, game.nBricks);
            assertEquals(10, game.nScore);
            assertEquals(Color.black.getRGB(), white.clrBrick.getRGB());
            assertEquals(8, game.bllBall.fDeltaY, 0);

            Brick yellow = (Brick) game.vctBricks.elementAt(0);
            // Moving down from y 15, the ball meets the yellow brick at y 40, adding 30 to make
            // 40, and dy turns to -8.
            ball(20, 15, 0, 8);
            frames(1);
            assertFalse(game.vctBricks.contains(yellow));
            assertEquals(40, game.nScore);
            assertEquals(-8, game.bllBall.fDeltaY, 0);
        }
    }

    @Test
    public void gameEndsLostAtTheBottomAndWonWithTheLastBrick()
    {
        start();
        synchronized (game) {
            press('s');
            // One 8-pixel step from HEIGHT - 35 takes the ball to the bottom, which loses the
            // game; red in rows 215 to 255 is the end message.
            ball(20, Bricks.HEIGHT - 35, 0, 8);
            frames(1);
            assertEquals(Bricks.GAME_LOST, game.nGameStatus);
            assertTrue(drawn(Color.red, 215, 255));

            press('s');
            frames(1);
            // Only column 0's yellow brick is kept. nBricks is set by hand because the game counts
            // bricks apart from the vector.
            game.vctBricks.setSize(1);
            game.nBricks = 1;
            ball(20, 58, 0, -8);
            frames(1);
            assertEquals(Bricks.GAME_WON, game.nGameStatus);
            assertTrue(drawn(Color.red, 215, 255));
        }
    }

    @Test
    public void qStopsTheGameAndShowsTheWelcome()
    {
        start();
        synchronized (game) {
            press('s');
            frames(2);
            press('q');
            assertEquals(Bricks.GAME_STOPPED, game.nGameStatus);
            assertTrue(drawn(Color.red, 50, 110));
        }
    }

    @Test(timeout = 30000)
    public void badOptionPrintsTheUsageAndEnds() throws Exception
    {
        // CPU_RT_NONE is not a reservation class, so Bricks prints the usage and exits; with until
        // null, child reads until the process ends.
        String out = child(null, "-reserve", "CPU_RT_NONE", "1");
        assertTrue(out, out.startsWith("Usage: java Bricks\n"));
        assertTrue(out, out.contains("ADAPT_STAT windowSize nonconformFreq"));
    }

    @Test
    public void reservationPacesTheGameLoop() throws Exception
    {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is captured so that any "Error in" message from the reservation calls can be
        // checked after it is restored.
        System.setOut(new PrintStream(printed, true));
        try {
            long begin = System.currentTimeMillis();
            // A 100 ms period with 20 ms peak is admitted; yield sleeps to each next 100 ms
            // boundary, so about one frame runs per 100 ms of elapsed time.
            start("-reserve", "CPU_RT_PCPT", "100", "20");
            Thread.sleep(1000);
            int frames = game.nTime;
            long elapsed = System.currentTimeMillis() - begin;
            assertTrue(frames + " frames", frames >= 3 && frames <= elapsed / 100 + 3);
        } finally {
            System.setOut(out);
        }
        assertFalse(printed.toString(), printed.toString().contains("Error in"));
    }

    @Test(timeout = 30000)
    public void refusedReservationPrintsTheErrorAndPlaysOn() throws Exception
    {
        // A 20 ms peak in a 10 ms period is refused. The game then plays on, so child stops at the
        // error line instead of waiting for it to exit.
        String out = child("Error in reserve()", "-reserve", "CPU_RT_PCPT", "10", "20");
        assertTrue(out, out.contains("Error in reserve()"));
    }
}

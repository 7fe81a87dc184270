/*
 * Holds the player's paddle and its bounce logic. keyDown and keyUp in the game set the two
 * movement flags. paint moves the paddle by a fixed step each frame and redraws it only when
 * needed. detectBall, called before the ball moves, reflects the ball from the top face or a side
 * and changes its horizontal speed.
 */
import java.awt.Color;
import java.awt.Graphics;

class Paddle
{
    Ball bllBall;
    int nPosX, nPosY;
    Color clrPaddle = Color.green;
    boolean bMoveLeft = false, bMoveRight = false;
    /**
     * Forces a redraw on the next paint; collisions set it because the ball's black erase can
     * overdraw the paddle.
     */
    boolean bFirstTime = true;

    static final int WIDTH = 80;
    static final int HEIGHT = 15;
    static final int INCREMENT = 10;
    static final float X_MULT_SIDE = 1.2f;
    static final float Y_MULT_SIDE = 0.8f;
    static final float X_MULT_INC = 1.1f;
    static final float X_MULT_DEC = 0.9f;

    public Paddle(Ball bllBall)
    {
        this.bllBall = bllBall;
        this.nPosX = Bricks.WIDTH / 2 - WIDTH / 2;
        // The top edge is at 470 for a 500-pixel window, so the paddle is hit before Ball's loss
        // line at 500.
        this.nPosY = Bricks.HEIGHT - 30;
    }

    public void paint(Graphics g)
    {
        // Erase pad if it has moved
        if (bMoveLeft || bMoveRight) {
            g.setColor(Color.black);
            g.fillRect(nPosX, nPosY, WIDTH, HEIGHT);
        }

        // Update pad if it has moved
        if (bMoveLeft) {
            // The paddle moves 10 pixels per frame and is clamped to 0 through 463 (543 - 80).
            nPosX -= INCREMENT;
            if (nPosX < 0)
                nPosX = 0;
        }
        if (bMoveRight) {
            nPosX += INCREMENT;
            if (nPosX > Bricks.WIDTH - WIDTH)
                nPosX = Bricks.WIDTH - WIDTH;
        }

        // Draw pad in new location if it has moved or for first time
        if (bMoveLeft || bMoveRight || bFirstTime) {
            g.setColor(clrPaddle);
            g.fillRect(nPosX, nPosY, WIDTH, HEIGHT);
            bFirstTime = false;
        }
    }

    // Determine whether there is a pad/ball collision
    public void detectBall()
    {
        // If ball is low enough to reach the paddle
        if (bllBall.nPosY + Ball.DIAMETER >= nPosY)
        {
            // Check for bottom bounce
            if (bllBall.nPosX + Ball.RADIUS >= nPosX &&
                bllBall.nPosX + Ball.RADIUS <= nPosX + WIDTH)
            {
                // A top hit needs the ball's centre x within the paddle's span, from nPosX to
                // nPosX + 80.
                bFirstTime = true;
                bllBall.fDeltaY = - Math.abs(bllBall.fDeltaY);
                // The ball speeds up by 1.1 when it travels the way the paddle moves and slows by
                // 0.9 otherwise. A paddle that is not moving left counts as moving right. For
                // example, fDeltaX 4 with K held becomes 3.6, and with no key held becomes 4.4.
                if (bMoveLeft) {
                    if (bllBall.fDeltaX > 0) {
                        bllBall.fDeltaX *= X_MULT_DEC;
                    } else {
                        bllBall.fDeltaX *= X_MULT_INC;
                    }
                } else {
                    if (bllBall.fDeltaX > 0) {
                        bllBall.fDeltaX *= X_MULT_INC;
                    } else {
                        bllBall.fDeltaX *= X_MULT_DEC;
                    }
                }
            }

            // Check for left or right side
                // Check left side
                if (bllBall.nPosX + Ball.DIAMETER >= nPosX &&
                    bllBall.nPosX + Ball.RADIUS <= nPosX)
                {
                    // A ball whose centre is left of the paddle but whose right edge reaches it
                    // goes up and to the left. Vertical speed is scaled by 0.8 and horizontal by
                    // 1.2, so velocity (4, 8) becomes (-4.8, -6.4).
                    bllBall.fDeltaY = - Math.abs(bllBall.fDeltaY) * Y_MULT_SIDE;
                    bllBall.fDeltaX = - Math.abs(bllBall.fDeltaX) * X_MULT_SIDE;
                    bFirstTime = true;
                }
                if (bllBall.nPosX <= nPosX + WIDTH &&
                     bllBall.nPosX + Ball.RADIUS >= nPosX + WIDTH)
                {
                    bllBall.fDeltaY = - Math.abs(bllBall.fDeltaY) * Y_MULT_SIDE;
                    // This mirrors the left-side case: the ball's centre lies past the right end,
                    // so the ball is sent right.
                    bllBall.fDeltaX = Math.abs(bllBall.fDeltaX) * X_MULT_SIDE;
                    bFirstTime = true;
                }            
        }
    }
}

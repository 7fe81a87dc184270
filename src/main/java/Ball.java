/*
 * Moves and draws the game's single ball once per frame. paint erases the old disc, advances the
 * position by the velocity and reflects off the left, right and top walls. On reaching the bottom
 * it flags a loss to the parent, then draws the disc again.
 */
import java.awt.Color;
import java.awt.Graphics;

class Ball
{
    /**
     * Top-left corner of the disc's bounding square, not its centre, so the disc spans nPosX to
     * nPosX + DIAMETER.
     */
    int nPosX, nPosY;
    float fDeltaX, fDeltaY;
    Color clrBall;
    Bricks brkParent;       // Parent applet
    static final int RADIUS = 15;
    static final int DIAMETER = 30;
    
    public Ball(Bricks brkParent, int nPosX, int nPosY, float fDeltaX, float fDeltaY, Color clrBall)
    {
        this.brkParent = brkParent;
        this.nPosX = nPosX;
        this.nPosY = nPosY;
        this.fDeltaX = fDeltaX;
        this.fDeltaY = fDeltaY;
        this.clrBall = clrBall;
    }

    public void paint(Graphics g)
    {
        // Delete old ball
        g.setColor(Color.black);
        g.fillOval(nPosX, nPosY, DIAMETER, DIAMETER);

        // Increment position
        nPosX += fDeltaX;
        nPosY += fDeltaY;
        
        // Check for wall collisions
        if (nPosX <= 0) {
            fDeltaX = -fDeltaX;
            nPosX = 0;
        }
        
        if (nPosX >= (Bricks.WIDTH - DIAMETER)) {
            fDeltaX = -fDeltaX;
            nPosX = Bricks.WIDTH - DIAMETER;
        }
        
        if (nPosY <= 0) {
            fDeltaY = -fDeltaY;
            nPosY = 0;
        }

        // See if ball goes off bottom
        if (nPosY >= Bricks.HEIGHT - DIAMETER)
        {
            // The ball is still bounced and clamped, so it stays inside the window after the game
            // is lost.
            brkParent.nGameStatus = Bricks.GAME_LOST;
            fDeltaY = -fDeltaY;
            nPosY = Bricks.HEIGHT - DIAMETER;
        }

        // Draw new ball
        g.setColor(clrBall);
        g.fillOval(nPosX, nPosY, DIAMETER, DIAMETER);
    }
}

/*
 * Models one brick in the wall. It paints itself and, when the game polls it each frame, tests
 * whether the ball overlaps it. On a hit it blacks itself out, adds its points to the parent's
 * score and turns the ball vertically.
 */
import java.awt.Color;
import java.awt.Graphics;

class Brick
{
    Bricks brkParent;
    int nPosX, nPosY;
    Color clrBrick;
    Ball bllBall;
    int nScore;

    static final int WIDTH = 75;
    static final int HEIGHT = 20;
    
    public Brick(Bricks brkParent, int nPosX, int nPosY, Color clrBrick, Ball bllBall, int nScore)
    {
        this.brkParent = brkParent;
        this.nPosX = nPosX;
        this.nPosY = nPosY;
        this.clrBrick = clrBrick;
        this.bllBall = bllBall;
        this.nScore = nScore;
    }

    public void paint(Graphics g)
    {
        g.setColor(clrBrick);
        g.fillRect(nPosX, nPosY, WIDTH, HEIGHT);
    }
    
    /**
     * A hit needs the ball's right or left edge strictly inside the brick's horizontal span. The
     * first test uses the ball's bottom edge, catches a ball coming down and sends it up; the
     * second uses its top edge and sends it down. Returns true on a hit so the caller can drop the
     * brick.
     */
    public boolean detectBall()

    {
        // Check for bottom
        if (bllBall.nPosY + Ball.DIAMETER >= nPosY && 
            bllBall.nPosY + Ball.DIAMETER <= nPosY + HEIGHT &&
            ((bllBall.nPosX + Ball.DIAMETER > nPosX && bllBall.nPosX + Ball.DIAMETER < nPosX + WIDTH) ||
             (bllBall.nPosX < nPosX + WIDTH && bllBall.nPosX > nPosX)))
        {
            // The brick is erased by repainting it in the background colour on a fresh Graphics,
            // because the game paints bricks only once per game.
            clrBrick = Color.black;
            Graphics g = brkParent.getGraphics();
            paint(g);
            g.dispose();
            brkParent.nScore += nScore;
            // Math.abs forces the direction rather than flipping it, so a second overlap in the
            // next frame cannot reverse the ball back.
            bllBall.fDeltaY = - Math.abs(bllBall.fDeltaY);
            return true;
        }

        // Check for top
        if (bllBall.nPosY <= nPosY + HEIGHT &&
            bllBall.nPosY >= nPosY &&
            ((bllBall.nPosX + Ball.DIAMETER > nPosX && bllBall.nPosX + Ball.DIAMETER < nPosX + WIDTH) ||
             (bllBall.nPosX < nPosX + WIDTH && bllBall.nPosX > nPosX)))
        {
            clrBrick = Color.black;
            Graphics g = brkParent.getGraphics();
            paint(g);
            g.dispose();
            brkParent.nScore += nScore;
            bllBall.fDeltaY = Math.abs(bllBall.fDeltaY);
            return true;
        }
        return false;
    }
}

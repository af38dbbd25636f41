package com.sec.dsg.printer.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.sec.dsg.printer.R;
import com.sec.dsg.printer.view.Panel;

import java.util.Random;

public class Ball {
    private float xPos; // x location of ball
    private float yPos; // y location of ball
    private Bitmap bitmap; // ball image file
    private int xVel; // x velocity
    private int yVel; // y velocity

    /**
     * constructor for the Ball class
     *
     * initializes position, velocity, and other instance variables
     *
     * @param res resources for fetching image files
     * @param xStart starting x-position of the ball
     * @param yStart starting y-position of the ball
     */
    public Ball(Resources res, int xStart, int yStart)
    {
        // read in the image for the ball and set its initial x, y position
        bitmap = BitmapFactory.decodeResource(res, R.mipmap.ic_launcher);
        xPos = xStart - bitmap.getWidth() / 2;
        yPos = yStart - bitmap.getHeight() / 2;

        // initialize the velocity of the ball with random values between -4 and 4
        Random rand = new Random();
        while (xVel == 0 && yVel == 0)
        {
            xVel = rand.nextInt(9) - 4;
            yVel = rand.nextInt(9) - 4;
        }
    }

    /**
     * draw the ball
     *
     * project the ball on to the canvas
     *
     * @param canvas the Canvas on which to project the ball
     * @param paint unused; the bitmap is drawn without a Paint
     */
    public void drawOnCanvas(Canvas canvas, Paint paint)
    {
        // draw the ball on the canvas
        canvas.drawBitmap(bitmap, xPos, yPos, null);
    }

    /**
     * update ball position
     *
     * update ball position given the amount of time that has elapsed  since
     * the last update
     *
     * @param interval amount of time in millisecond elapsed since the last update
     */
    public void updatePosition(long interval)
    {
        // update the x, y position of the ball
        // speed is adjusted based on the amount of time interval from the last update
        xPos += xVel * (interval / 20f);
        yPos += yVel * (interval / 20f);

        // check for collisions with the boundaries
        checkBoundary();
    }

    /**
     * check boundary
     *
     * check for collisions with the boundaries
     */
    private void checkBoundary()
    {
        // check for collisions with the boundaries
        if (xPos <= 0)
        {
            xVel *= -1;
            xPos = 0;
        }
        else if (xPos + bitmap.getWidth() >= Panel.surfaceWidth)
        {
            xVel *= -1;
            xPos = Panel.surfaceWidth - bitmap.getWidth();
        }

        if (yPos <= 0)
        {
            yVel *= -1;
            yPos = 0;
        }
        else if (yPos + bitmap.getHeight() >= Panel.surfaceHeight)
        {
            yVel *= -1;
            yPos = Panel.surfaceHeight - bitmap.getHeight();
        }
    }
}

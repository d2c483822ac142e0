/*
 * Models one sprite whose position, alpha and size are randomised by reset and then stepped frame
 * by frame in update. The alive flag works inversely: a particle is drawn and animated only while
 * alive is false. Its fade pulses between 50 and 240, and size tracks alpha. scatterFrom places a
 * particle near a touch point, deactivate makes it visible, and update later sets alive back to
 * true when its fade bottoms out. The static screen size and scale factors are shared by every
 * instance and rewritten on each reset.
 */
package com.eltelin.lockmarket.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import java.util.Random;

public final class Particle {

	// screen width and height
	public static int screenWidth = 0, screenHeight = 0;
	/**
	 * Ratios of the current screen to a 720x1280 reference layout, used to scale pixel distances.
	 */
	public static float scaleX, scaleY;

	private int type;

	// position and state
    public boolean alive;
    private int alpha, fallSpeed, swayAmplitude, phase, fallStep, offsetX, offsetY, drawX, drawY,
    			baseX, originX, originY, gravity, targetX, targetY;
    private float swaySpeed, scale;
    private boolean returning, settled, rising, reachedTarget, alphaDescending;
   	private int swayMode;
    private Random random;
    private Paint paint;
    private Drawable drawable, altDrawable;
    private int floorY;
    private int spawnMinX, spawnMinY, spawnRangeX, spawnRangeY;
    private boolean enabled, fadingOut, useAltDrawable;
    private int spawnInterval;
    private int fadeSpeed;
    
	/**
	 * alphaRange, rangeX and rangeY must be positive, since each becomes a Random.nextInt bound; a
	 * zero or negative value throws.
	 */
	public Particle(int posY, int rangeX, int rangeY, int alphaRange, Drawable drawable, boolean alive) {
		
		paint = new Paint();
		random = new Random();
		settled = false;
		alphaDescending = true;
		enabled = false;
		fadingOut = false;
		useAltDrawable = false;
		spawnInterval = 0;
		
		spawnMinX = 0;
    	spawnMinY = posY;
        spawnRangeX = rangeX;
        spawnRangeY = rangeY;
        
        // fadeSpeed lies in [30, alphaRange + 29] and is the alpha step per update call.
        fadeSpeed = random.nextInt(alphaRange) + 30;
        floorY = 0;
        
        this.drawable = drawable;
        
        swayMode = 0;
        type = 2;
        
        this.alive = alive;
        returning = false;
        
        spawnInterval = 10;
        
		reset();
	}

	public final void draw(Canvas canvas) {

		if(!alive) {
			paint.setAlpha(alpha);
			if(useAltDrawable && type == 1) {
				// Bounds are centred on (drawX, drawY) and sized by intrinsic size times scale,
				// then shifted by the offsets; a 40-pixel drawable at scale 0.5 spans drawX-10 to
				// drawX+10.
				altDrawable.setBounds((int) (drawX - altDrawable.getIntrinsicWidth() * 0.5f * scale) + offsetX, (int) (drawY - altDrawable.getIntrinsicHeight() * 0.5f * scale) + offsetY,
						(int) (drawX + altDrawable.getIntrinsicWidth() * 0.5f * scale) + offsetX, (int) (drawY + altDrawable.getIntrinsicHeight() * 0.5f * scale) + offsetY );
				altDrawable.setAlpha(alpha);
				altDrawable.draw(canvas);
			} else {
				drawable.setBounds((int) (drawX - drawable.getIntrinsicWidth() * 0.5f * scale) + offsetX, (int) (drawY - drawable.getIntrinsicHeight() * 0.5f * scale) + offsetY,
						(int) (drawX + drawable.getIntrinsicWidth() * 0.5f * scale) + offsetX, (int) (drawY + drawable.getIntrinsicHeight() * 0.5f * scale) + offsetY );
				drawable.setAlpha(alpha);
				drawable.draw(canvas);
			}
		}
	}

	/**
	 * Re-reads the screen size and re-randomises spawn position, alpha, fall step, sway and scale.
	 * alphaDescending is not reset, so a reused particle continues the fade direction it last had.
	 */
	private void reset() {
		
		screenWidth = ThemeHelper.getPixelWidth();
		screenHeight = ThemeHelper.getPixelHeight();
		scaleX = screenWidth / 720.0f;
		scaleY = screenHeight / 1280.0f;
		
		baseX = spawnMinX + random.nextInt(spawnRangeX);
        drawY = spawnMinY + random.nextInt(spawnRangeY); 
        alpha = random.nextInt(250);
        
     	// At 1080 pixels wide scaleX is 1.5, so dv is 22 and fallStep falls in [2, 23]. dv must
     	// stay positive, which needs a screen at least 48 pixels wide.
     	int dv = (int) (15 * scaleX);
        fallStep = random.nextInt(dv) + 2;
        
        paint.setAlpha(alpha);

        // swayAmplitude is 30 to 79, so swaySpeed is 0.030 to 0.079.
        swayAmplitude = random.nextInt(50) + 30;
        swaySpeed = swayAmplitude / 1000.0f;
        phase = random.nextInt(360);
        
        // Scale runs from 0.01 to 1.00 in steps of 0.01.
        scale = (random.nextInt(100) + 1) / 100.0f;

        settled = false;
        returning = false;
        
        return;
	}
	
	/**
	 * Setting alive to false is what makes draw and update act on this particle.
	 */
	final void deactivate() {
		this.alive = false;
	}
	
	public final void scatterFrom(int touchX, int touchY) {

		if(type == 2) {
			// The scatter radius is 10*scaleX plus up to 40*scaleX, e.g. 10 to 49 pixels at scaleX
			// 1. The integer angle is passed straight to sin and cos.
			int dv = (int) (10 * scaleX) + random.nextInt((int) (40 * scaleX));
			int angle = random.nextInt(360);
			int impX = (int) (dv * Math.sin(angle)) + touchX;
			int impY = (int) (dv * Math.cos(angle)) + touchY;
			baseX = impX;
			drawX = impX;
			drawY = impY;
		}
		
		if(type == 1) {
			baseX += offsetX;
			drawY += offsetY;
			// Type 1 particles fold their offsets into the base position and shift down by 1172
			// reference pixels scaled to the screen.
			drawY += 1172 * scaleY;
			offsetY = 0;
			offsetX = 0;
		}
	}
	
	public final void setOrigin(int x, int y) {
		originX = x;
        originY = y;
	}
	
	final void update() {
		
		if(!alive) {
			
			if(!returning) {
				
				if(type == 1) {
					drawX = baseX;
				}

				if(type == 0) {
					if(swayMode == 0) {
						drawY -= fallStep;
						if(drawY < floorY) {
							alive = true;
							reset();
						}
					}
					// Horizontal sway is the sum of two waves keyed on the vertical position, so x
					// oscillates as the particle moves.
					drawX = (int) (baseX + swayAmplitude * Math.sin(0.15f * swaySpeed * drawY + phase))
								+ (int) (swayAmplitude * Math.cos(0.05f * swaySpeed * drawY));
				}
				
			} else {
				// move toward the target
				drawX = targetX;
				if((rising && drawY >= targetY) || (!rising && drawY <= targetY)) {
					drawY += targetY;
				} else {
					fallSpeed += gravity;
					drawY += fallSpeed;
				}
				if(drawX == targetX && drawY == targetY) {
					reachedTarget = true;
				}
			}
			// alpha update
			if(fadingOut) {
				// While fading out, alpha drops 20 per call and stops at 0.
				alpha -= 20;
				if(alpha < 0) {
					alpha = 0;
				}
			} else {
				// Outside a fade-out, alpha ping-pongs: it rises by fadeSpeed to a cap of 240,
				// then falls back to a floor of 50.
				if(!alphaDescending) {
					alpha += fadeSpeed;
					if(alpha > 240) {
						alpha = 240;
						alphaDescending = true;
					}
				} else {
					alpha -= fadeSpeed;
					// With alpha 200 and fadeSpeed 40 the descent runs 160, 120, 80, 40, and the
					// last value is clamped to 50, which flips the direction.
					if(alpha < 50) {
						
						alpha = 50;
						alphaDescending = false;
						
						// Type 2 particles retire at the bottom of the fade: alive turns true,
						// which hides them, and reset rerolls their state for the next scatter.
						if(type == 2) {
							this.alive = true;
							reset();	
						} 
						
						if(reachedTarget) {
							if(type == 0) {
								int dv = (int) (10 * scaleX) + random.nextInt((int) (30 * scaleX));
								int angle = random.nextInt(360);
								targetX = originX + (int) (dv * Math.sin(angle));
								targetY = originY + (int) (dv * Math.cos(angle));
								drawX = targetX;
								drawY = targetY;
							} else if(type == 1 && !useAltDrawable) {
								baseX = spawnMinX + random.nextInt(spawnRangeX);
						        drawY = spawnMinY + random.nextInt(spawnRangeY); 
						        drawX = baseX;
							}
						}
					}
				}
			}
			
			// Size follows brightness, e.g. alpha 240 gives scale 0.96.
			scale = alpha / (250.0f);
		}
	}
}

/*
 * Owns a fixed pool of 100 Particle objects built from one drawable and spawn range. The host
 * calls updateTouch on touch input, update each frame and draw to render. updateTouch activates up
 * to maxActive particles around the touch point, update advances every particle, and draw renders
 * the first baseCount*currentScale of the pool, or a bottom-aligned background bitmap when one is
 * set and no animation state is active.
 */
package com.eltelin.lockmarket.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Random;

public final class ParticleSystem {

	// flags
	private boolean started = false;

	// background image
	private Bitmap background = null;

	// play animation frames
	private boolean animating = false;
	private int frameCount = 0, pendingCount;

	// particle paint and list
	private Paint paint = new Paint();
	ArrayList<Particle> particles = new ArrayList<Particle>();

	private boolean holding = false,
			frozen = false;
	/**
	 * maxActive caps how many particles one touch or update pass may act on.
	 */
	private int maxActive = 2, baseCount = 100;
	private int spawnCounter = 0;
	private float currentScale = 1.0f, targetScale = 1.0f;
	private int mode;

	public ParticleSystem(Drawable drawable, int posY, int rangeX, int rangeY,
			int scaleRange, Boolean anim) {

		mode = 2;

		if (mode == 2) {
			maxActive = 2;
		}

		// All particles share the same drawable and spawn parameters and differ only by their own
		// Random state.
		for (int i = 0; i < 100; ++i) {
			Particle particle = new Particle(posY, rangeX, rangeY, scaleRange,
					drawable, anim);

			particles.add(particle);
		}
	}

	public final void draw(Canvas canvas) {

		if (background == null) {
			currentScale = targetScale;
			int num = 5;
			// At scale 1 this draws the first 100 particles; below 5 the fallback of 5 is kept.
			int count = (int) (baseCount * currentScale);
			if (count < 5) {
				targetScale = currentScale;
			} else {
				num = count;
			}

			// draw particles
			for (Particle particle : particles) {
				if (num <= 0) {
					break;
				}
				particle.draw(canvas);
				num--;
			}

		} else {

			if (animating || frozen || holding) {
				currentScale = targetScale;
				int num = 5;
				int count = (int) (baseCount * currentScale);
				if (count < 5) {
					targetScale = currentScale;
				} else {
					num = count;
				}

				// draw particles, one fewer than the count
				for (Particle particle : particles) {
					num--;
					if (num <= 0) {
						break;
					}
					particle.draw(canvas);
				}

			} else {
				// Aligns the bitmap's bottom edge with the screen bottom, e.g. 1280 - 400 = 880.
				int y = Particle.screenHeight - background.getHeight();
				canvas.drawBitmap(background, 0, y, paint);
			}
		}
	}

	/**
	 * In mode 2 a touch scatters and reveals at most maxActive particles that still have alive
	 * set, and moves every particle's origin to the touch point.
	 */
	public final void updateTouch(int x, int y) {

		if (mode == 2) {

			int iter = maxActive;

			for (Particle particle : particles) {
				if (particle.alive && iter > 0) {
					iter--;
					particle.scatterFrom(x, y);
					particle.deactivate();
				}
				particle.setOrigin(x, y);
			}
		}
		return;
	}

	/**
	 * Every particle's update runs on each call. The random deactivation branch is entered only
	 * when mode is not 2.
	 */
	public final void update() {

		int iter = maxActive;

		for (Particle particle : particles) {
			if (particle.alive && iter > 0 && mode != 2) {

				iter--;

				// skips the update unless randomly picked
				if (frozen) {
					continue;
				}

				Random random = new Random(System.currentTimeMillis());
				// A roll of 0 out of 15 deactivates the particle, roughly one chance in 15 per
				// pass.
				int rand = random.nextInt(15);

				if (rand != 0) {
					continue;
				}

				particle.deactivate();
			}
			particle.update();
		}
	}
}

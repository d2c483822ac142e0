/*
 * Animates a view turning about its vertical axis, interpolating the angle from fromDegrees to
 * toDegrees while a Camera pushes it along the z axis by up to depth. It pivots at the supplied
 * centre point. The framework must call initialize before applyTransformation, because the Camera
 * is created there.
 */
package com.eltelin.lockmarket.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class FlipAnimation extends Animation {

	private float fromDegrees;
	private float toDegrees;
	private float centerX;
	private float centerY;
	private float depth;
	private boolean reverse;
	private Camera camera;

	public FlipAnimation() {
	}

	public FlipAnimation(float fromDegrees, float toDegrees, float centerX,
			float centerY, float depth, boolean reverse) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.depth = depth;
		this.reverse = reverse;
	}

	@Override
	public final void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// Created here rather than in a constructor, so both constructors get a Camera; the
		// no-argument one leaves every angle, centre and depth at zero.
		camera = new Camera();
	}

	@Override
	protected final void applyTransformation(float interpolatedTime,
			Transformation t) {
		final float fromDegrees = this.fromDegrees;
		// Linear interpolation, e.g. from 0 to 90 at interpolatedTime 0.5 gives 45 degrees.
		float degrees = fromDegrees
				+ (toDegrees - fromDegrees) * interpolatedTime;

		final float centerX = this.centerX;
		final float centerY = this.centerY;
		final Camera camera = this.camera;

		final Matrix matrix = t.getMatrix();

		// Saving and restoring keeps the camera's state from carrying over into the next frame.
		camera.save();
		// In reverse the z offset grows from 0 to depth; otherwise it shrinks from depth to 0 as
		// the animation ends.
		if (reverse) {
			camera.translate(0.0f, 0.0f, depth * interpolatedTime);
		} else {
			camera.translate(0.0f, 0.0f, depth * (1.0f - interpolatedTime));
		}
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();

		// Moving the pivot to the origin before the camera transform and back afterwards makes the
		// rotation turn about (centerX, centerY) instead of the view's top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}

/*
 * Runs a particle system over a full-size transparent layout and draws the particles on top of its
 * children in every frame. The constructor builds a fixed pool of Particle objects and loads one
 * image per configured frame element. In each dispatchDraw, emit modes 0 and 3 first revive free
 * particles, which are those with life 0. All particles are then advanced according to
 * config.effectType, and the live ones are drawn. onDraw calls invalidate so that frames keep
 * coming. Visibility follows config.visibleExpression, which is evaluated at construction and
 * again on selection and finish callbacks, and detaching recycles the images and empties the pool.
 */
package com.eltelin.lockmarket.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.drag.LockStateListener;
import com.eltelin.lockmarket.drag.RefreshListener;
import com.eltelin.lockmarket.drag.ItemChangeListener.SelectionListener;
import com.eltelin.lockmarket.config.LockerConfig.ParticleElement;
import com.eltelin.lockmarket.config.LockerConfig.StateFrameElement;
import com.eltelin.lockmarket.util.ExpressionEvaluator;
import com.eltelin.lockmarket.util.ThemeHelper;

import java.util.ArrayList;
import java.util.Random;

public final class ParticleLayout2 extends RelativeLayout implements SelectionListener, RefreshListener {

    private Context context;

    /**
     * Emitter centre in pixels, converted from the dp expressions config.x and config.y.
     */
    private int originX;
    private int originY;
    /**
     * Fixed-size pool created once in initParticles; a slot whose life is 0 is free for
     * emitParticles to reuse.
     */
    private ArrayList<Particle> particles = null;
    private int count;
    private int imageCount;

    private Resources resources;
    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
    /**
     * Emitter spread in pixels from config.emitSize; it is passed to Random.nextInt, so it must be
     * positive whenever particles are emitted.
     */
    private int radius;
    /**
     * Approximately pi: degrees are turned into radians as deg * angleUnit / 180, and effect 3
     * adds or subtracts it to mirror an angle by a half-turn.
     */
    private float angleUnit = 3.1415927f;

    private ParticleElement config;
    private String imagePrefix;
    /**
     * Set only after initParticles has finished, so dispatchDraw never runs the simulation on a
     * half-built pool.
     */
    private boolean ready = false;

    public ParticleLayout2(Context context, ParticleElement config, Resources resources,
            String prefix) {
        super(context);
        this.context = context;
        this.config = config;
        this.resources = resources;
        this.imagePrefix = prefix;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        initParticles(context);
        // A transparent background keeps the layout itself invisible, so only the children and the
        // particles show.
        setBackgroundColor(android.graphics.Color.TRANSPARENT);
        ready = true;

        updateVisibility();
    }

    public final int getMode() {
        return config.mode;
    }

    /**
     * The expression result is parsed as an int, and 0 hides the view (INVISIBLE, so it keeps its
     * layout space) while any other number shows it; with no expression the visibility is left as
     * it is, and a non-numeric result throws NumberFormatException.
     */
    private void updateVisibility() {
        if (config != null) {
            if (config.visibleExpression != null) {
                if (Integer.parseInt(ExpressionEvaluator.evaluateExpression(config.visibleExpression)) == 0) {
                    setVisibility(View.INVISIBLE);
                } else {
                    setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        // Images are recycled before the list is cleared, and the pool is emptied, so nothing
        // remains to be drawn after detaching.
        bitmaps.clear();
        particles.clear();
    }

    public final boolean isLoaded() {
        return ready;
    }

    /**
     * Counts frames skipped by emitMode 5; initParticles starts it at frameInterval so the first
     * emit call fires at once.
     */
    private int frameCounter = 0;

    @Override
    protected final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (ready) {
            // Only modes 0 and 3 emit on their own each frame, from the configured origin; other
            // modes spawn nothing here.
            if (config.mode == 0 || config.mode == 3) {
                emitParticles(originX, originY);
            }

            // Effect 0 is a simple Euler step: the position moves by the velocity (truncated to
            // int, e.g. posX 100 with velocityX 2.7 becomes 102), then the velocity grows by the
            // acceleration, alpha is clamped to 0..255 and scale and rotation advance by their
            // steps.
            if (config.effectType == 0) {
                for (Particle var : particles) {
                    if (var.life > 0) {
                        var.life--;
                        var.posX = (int) (var.posX + var.velocityX);
                        var.posY = (int) (var.posY + var.velocityY);
                        var.velocityX += var.accelX;
                        var.velocityY += var.accelY;
                        var.alpha += var.alphaStep;
                        if (var.alpha < 0) {
                            var.alpha = 0;
                        } else if (var.alpha > 255) {
                            var.alpha = 255;
                        }

                        var.scale += var.scaleStep;
                        var.rotation += var.rotationStep;
                    }
                }
            } else if (config.effectType == 1) {
                float rad = 0;
                // A new Random seeded with the current millisecond is created in every frame.
                Random random = new Random(System.currentTimeMillis());
                for (Particle var : particles) {
                    if (var.life > 0) {
                        var.life--;
                        rad = random.nextInt(180);
                        rad = rad * angleUnit;

                        // nextInt(20) is 0 one time in twenty, so each live particle flips its
                        // horizontal direction on about 5% of frames, which makes it jitter
                        // sideways while moving otherwise as in effect 0.
                        if (random.nextInt(20) <= 0) {
                            var.velocityX = -var.velocityX;
                        }

                        var.posX = (int) (var.posX + var.velocityX);
                        var.posY = (int) (var.posY + var.velocityY);
                        var.velocityX += var.accelX;
                        var.velocityY += var.accelY;
                        var.alpha += var.alphaStep;
                        if (var.alpha < 0) {
                            var.alpha = 0;
                        } else if (var.alpha > 255) {
                            var.alpha = 255;
                        }

                        var.scale += var.scaleStep;
                        var.rotation += var.rotationStep;
                    }
                }
            } else if (config.effectType == 2) {

            } else if (config.effectType == 3) {
                // states 2 and 4 spiral in and double into 8 and 16; 64 is the dying state
                int iFlag = 1;
                float offsetX = 0;
                float offsetY = 0;
                int newR = 1;
                Random random = new Random(System.currentTimeMillis());
                // iFlag is 1 for clockwise spin and becomes -1 on meeting a particle in state 4 or
                // 16, which reverses the signs of the rotation and angle steps.
                for (Particle var : particles) {
                    if (var.life > 0) {
                        String msg = " radius:" + var.radius + " spinAngle:" + var.rotation + " iFlag：";
                        if (var.state == 4 || var.state == 16) {
                            iFlag = -1;
                        }

                        // Particles that are not yet dying gain life each frame, so they stay
                        // alive through the spiral and only count down once they reach state 64.
                        if (var.state != 64) {
                            var.life++;
                        } else {
                            var.life--;
                        }

                        var.rotation = var.rotation + 10 * iFlag; // 每次旋转10度

                        if (var.state != 64) {
                            if (var.state == 2 || var.state == 4) {
                                offsetX = random.nextInt(4) + 4;
                                offsetY = random.nextInt(5) + 5;
                                var.angle = var.angle + 20 * iFlag;
                                newR = random.nextInt(2) + 8;
                            } else if (var.state == 8 || var.state == 16) {
                                offsetX = random.nextInt(2) + 2;
                                offsetY = random.nextInt(4) + 4;
                                var.angle = var.angle + 10 * iFlag;
                                newR = random.nextInt(4) + 12;
                            }
                            // Velocity accumulates a random push along the current angle, and the
                            // position adds that velocity plus the orbit offset radius * (cos,
                            // sin) of the angle.
                            var.velocityX = (float) (var.velocityX + offsetX * Math.cos(var.angle));
                            var.velocityY = (float) (var.velocityY + offsetY * Math.sin(var.angle));
                            // x=r*cos有角度, y=r*sin有角度
                            var.posX = var.posX
                                    + (int) (var.velocityX + var.radius * Math.cos(var.angle));
                            var.posY = var.posY
                                    + (int) (var.velocityY + var.radius * Math.sin(var.angle));
                            // The orbit shrinks by 0.9 px per frame; e.g. from radius 20 it falls
                            // below a newR of 9 after 13 frames (20 - 13 * 0.9 = 8.3).
                            var.radius = (float) (var.radius - 0.9); // 设置半径递减值

                            msg += " x:" + var.posX + " y:" + var.posY;

                            // Below newR, state 2 doubles to 4 and state 4 doubles to 8, each time
                            // getting a fresh radius of 20..39 and a mirrored angle; a particle in
                            // state 8 or 16 instead gets radius 0 and the dying state 64.
                            if (var.radius < newR) {
                                if (var.state == 2 || var.state == 4) {
                                    var.radius = random.nextInt(20) + 20;
                                    // Adding or subtracting the half-turn keeps the mirrored angle
                                    // near the 0..2pi range instead of letting it grow without
                                    // bound.
                                    var.angle = var.angle > angleUnit ? var.angle - angleUnit : var.angle + angleUnit; // 角度变更为镜像位置
                                    var.state = var.state * 2;
                                } else {
                                    var.radius = 0;
                                    var.state = 64;
                                }
                            }
                        } else {
                            // In the dying state the velocity is recomputed from scratch each
                            // frame rather than accumulated, 10..19 px along cos(angle) and 5..9
                            // px along -sin(angle), so the particle drifts away at a roughly
                            // steady speed while life counts down to 0.
                            offsetX = random.nextInt(10) + 10;
                            offsetY = random.nextInt(5) + 5;
                            var.velocityX = (float) (offsetX * Math.cos(var.angle));
                            var.velocityY = (float) (-offsetY * Math.sin(var.angle));

                            var.posX = (int) (var.posX + var.velocityX);
                            var.posY = (int) (var.posY + var.velocityY);
                            if (var.alpha < 0) {
                                var.alpha = 0;
                            } else if (var.alpha > 255) {
                                var.alpha = 255;
                            }
                        }
                    }
                }
            }
            // Drawing follows the update, so a particle emitted in this frame is first drawn one
            // step past its spawn point.
            drawParticles(canvas);
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Invalidating from inside onDraw asks for another frame, which keeps the animation
        // running for as long as the view is drawn.
        invalidate();
    }

    /**
     * Builds count free particles (life 0) and loads one image per frame element; imageCount
     * counts every entry, including any null that drawableToBitmap returns.
     */
    private void initParticles(Context context) {
        count = config.count;
        particles = new ArrayList<Particle>(count);

        for (int i = 0; i < count; i++) {
            particles.add(new Particle());
        }

        for (StateFrameElement element : config.frameElements) {
            bitmaps.add(ThemeHelper.drawableToBitmap(resources, imagePrefix, element.src));
        }

        imageCount = bitmaps.size();

        // The dp expressions are converted to pixels.
        radius = ThemeHelper.parseDpToPx(context, config.emitSize);

        originX = ThemeHelper.parseDpToPx(context, config.x);
        originY = ThemeHelper.parseDpToPx(context, config.y);
        // Starting at frameInterval makes the first emitMode 5 call emit without waiting.
        frameCounter = config.frameInterval;
    }

    /**
     * Revives up to emit free particles, taken in pool order, and gives each a random image,
     * position, velocity, acceleration, alpha, scale, rotation and life from the config ranges.
     * The alpha, scale, rotation, life and emit ranges feed nextInt, so each Max must exceed its
     * Min or IllegalArgumentException is thrown, while the velocity and speed ranges are guarded.
     */
    public final void emitParticles(int originX, int originY) {
        float rad = 0;
        int velocity = 0;
        float acceleration = 0;
        Random random = new Random(System.currentTimeMillis());
        int alphaWidth = config.alphaMax - config.alphaMin;
        // The scale range is kept in thousandths; for scaleMin 0.5 and scaleMax 1.5 the width is
        // 1000, and the scale becomes 0.5 + nextInt(1000) / 1000, which lies in 0.5..1.499.
        int scaleWidth = (int) ((config.scaleMax - config.scaleMin) * 1000);
        int rotationWidth = config.rotationMax - config.rotationMin;
        int lifeWidth = config.lifeMax - config.lifeMin;

        int emitWidth = config.emitMax - config.emitMin;
        int accelWidth = config.speedMax - config.speedMin;

        // emit falls in emitMin..emitMax-1; e.g. emitMin 2 and emitMax 5 give 2, 3 or 4 particles
        // per call.
        int emit = config.emitMin + random.nextInt(emitWidth);

        // With no images, nothing is emitted, because nextInt(imageCount) would throw.
        if (imageCount > 0) {
            int count = 0;
            if (config.emitMode == 0) {
                for (Particle var : particles) {
                    if (var.life == 0) {
                        // count starts at 0 and the test is <, so up to emit free particles
                        // are revived per call. For emit 3, that is 3.
                        if (count < emit) {
                            // Once count reaches emit, the loop breaks, so the rest of the pool is
                            // not scanned.
                            count++;
                            // A random whole degree is converted to radians; e.g. 90 gives 90 *
                            // 3.1415927 / 180, which is about 1.5708.
                            rad = random.nextInt(360);
                            rad = rad * angleUnit;
                            rad = rad / 180;
                            var.angle = rad;
                            // The spawn point lies at a random distance of 0..radius-1 along the
                            // angle, so particles start on a disk around the origin and move
                            // outward along the same angle.
                            int r = random.nextInt(radius);

                            var.imageIndex = random.nextInt(imageCount);
                            var.posX = (int) (originX + r * Math.cos(rad));
                            var.posY = (int) (originY + r * Math.sin(rad));

                            velocity = config.velocityMin;
                            if (config.velocityMax > config.velocityMin) {
                                velocity = velocity
                                        + random.nextInt(config.velocityMax - config.velocityMin);
                            }

                            var.velocityX = (float) (velocity * Math.cos(rad));
                            var.velocityY = (float) (velocity * Math.sin(rad));

                            // Acceleration points the same way as the velocity, so particles speed
                            // up as they fly out.
                            acceleration = config.speedMin;
                            if (accelWidth > 0) {
                                acceleration = acceleration + random.nextInt(accelWidth);
                            }

                            var.accelX = (float) (acceleration * Math.cos(rad));
                            var.accelY = (float) (acceleration * Math.sin(rad));

                            var.alpha = config.alphaMin + random.nextInt(alphaWidth);
                            var.alphaStep = config.alphaStep;
                            var.scale = config.scaleMin + random.nextInt(scaleWidth) / 1000f;
                            var.scaleStep = config.scaleStep;
                            var.rotation = config.rotationMin + random.nextInt(rotationWidth);
                            var.rotationStep = config.rotationStep;
                            // Life is counted in frames; effects 0 and 1 take one off per frame
                            // and stop moving the particle at 0, which frees its slot.
                            var.life = config.lifeMin + random.nextInt(lifeWidth);
                            // For effect 3 the start state and orbit radius come from the config;
                            // initial state 1 is resolved at random into state 2 or 4, which sets
                            // the spin direction, and accelY is overwritten with the start
                            // rotation.
                            if (config.effectType == 3) {
                                var.state = config.initialState;
                                var.radius = config.initialRadius; // 默认的半径
                                if (var.state == 1) {
                                    var.accelY = var.rotation;
                                    int ran = random.nextInt(2);
                                    if (ran == 1) {
                                        var.state = 2;
                                    } else {
                                        var.state = 4;
                                    }
                                }

                            }
                        } else {
                            break;
                        }
                    }
                }
            } else if (config.emitMode == 1 || config.emitMode == 5) {
                // Mode 5 emits on one call in every frameInterval + 1; e.g. with an interval of 3,
                // the counter goes 0 to 1, 2 and 3 on three skipped calls, and the fourth call
                // resets it and emits.
                if (config.emitMode == 5) {
                    if (frameCounter < config.frameInterval) {
                        frameCounter++;
                        return;
                    } else {
                        frameCounter = 0;
                    }
                }

                // Spawn points fill a band from originX - radius to originX + radius - 1 wide and
                // from originY - 10 to originY + 19 high.
                int x = originX - radius;
                int y = originY - 10;
                for (Particle var : particles) {
                    if (var.life == 0) {
                        if (count < emit) {
                            count++;
                            var.imageIndex = random.nextInt(imageCount);
                            var.posX = x + random.nextInt(radius * 2);
                            var.posY = y + random.nextInt(30);

                            velocity = config.velocityMin;
                            if (config.velocityMax > config.velocityMin) {
                                velocity = velocity
                                        + random.nextInt(config.velocityMax - config.velocityMin);
                            }

                            // rad is still 0 in this branch, so cos is 1 and sin is 0: velocityX
                            // is velocity / 5, velocityY is the full velocity, and the whole
                            // acceleration goes to accelX.
                            var.velocityX = (float) (velocity * Math.cos(rad) / 5);
                            var.velocityY = velocity;

                            acceleration = config.speedMin;
                            if (accelWidth > 0) {
                                acceleration = acceleration + random.nextInt(accelWidth);
                            }

                            var.accelX = (float) (acceleration * Math.cos(rad));
                            var.accelY = (float) (acceleration * Math.sin(rad));

                            var.alpha = config.alphaMin + random.nextInt(alphaWidth);
                            var.alphaStep = config.alphaStep;
                            var.scale = config.scaleMin + random.nextInt(scaleWidth) / 1000f;
                            var.scaleStep = config.scaleStep;
                            var.rotation = config.rotationMin + random.nextInt(rotationWidth);
                            var.rotationStep = config.rotationStep;
                            var.life = config.lifeMin + random.nextInt(lifeWidth);

                        } else {
                            break;
                        }
                    }
                }
            } else if (config.emitMode == 2) {
                for (Particle var : particles) {
                    if (var.life == 0) {
                        if (count < emit) {
                            count++;
                            rad = random.nextInt(360);
                            rad = rad * angleUnit;
                            rad = rad / 180;

                            // Adding 0..19 to the random distance spreads the spawn points out to
                            // radius + 18 pixels from the origin.
                            int r = random.nextInt(20);
                            r += random.nextInt(radius);

                            var.imageIndex = random.nextInt(imageCount);
                            var.posX = (int) (originX + r * Math.cos(rad));
                            var.posY = (int) (originY + r * Math.sin(rad));

                            velocity = config.velocityMin;
                            if (config.velocityMax > config.velocityMin) {
                                velocity = velocity
                                        + random.nextInt(config.velocityMax - config.velocityMin);
                            }

                            var.velocityX = (float) (velocity * Math.cos(rad));
                            var.velocityY = (float) (velocity * Math.sin(rad));

                            acceleration = config.speedMin;
                            if (accelWidth > 0) {
                                acceleration = acceleration + random.nextInt(accelWidth);
                            }

                            var.accelX = (float) (acceleration * Math.cos(rad));
                            var.accelY = (float) (acceleration * Math.sin(rad));

                            var.alpha = config.alphaMin + random.nextInt(alphaWidth);
                            var.alphaStep = config.alphaStep;
                            var.scale = config.scaleMin + random.nextInt(scaleWidth) / 1000f;
                            var.scaleStep = config.scaleStep;
                            var.rotation = config.rotationMin + random.nextInt(rotationWidth);
                            var.rotationStep = config.rotationStep;
                            var.life = config.lifeMin + random.nextInt(lifeWidth);

                        } else {
                            break;
                        }
                    }
                }
            } else if (config.emitMode == 3) {
                for (Particle var : particles) {
                    if (var.life == 0) {
                        if (count < emit) {
                            count++;
                            // Angles of 30..149 degrees have a positive sine, and screen y grows
                            // downward, so these particles spawn below the origin and move down in
                            // a fan.
                            rad = 30 + random.nextInt(120);
                            rad = rad * angleUnit;
                            rad = rad / 180;

                            int r = random.nextInt(radius);

                            var.imageIndex = random.nextInt(imageCount);
                            var.posX = (int) (originX + r * Math.cos(rad));
                            var.posY = (int) (originY + r * Math.sin(rad));

                            velocity = config.velocityMin;
                            if (config.velocityMax > config.velocityMin) {
                                velocity = velocity
                                        + random.nextInt(config.velocityMax - config.velocityMin);
                            }

                            var.velocityX = (float) (velocity * Math.cos(rad));
                            var.velocityY = (float) (velocity * Math.sin(rad));

                            acceleration = config.speedMin;
                            if (accelWidth > 0) {
                                acceleration = acceleration + random.nextInt(accelWidth);
                            }

                            var.accelX = (float) (acceleration * Math.cos(rad));
                            var.accelY = (float) (acceleration * Math.sin(rad));

                            var.alpha = config.alphaMin + random.nextInt(alphaWidth);
                            var.alphaStep = config.alphaStep;
                            var.scale = config.scaleMin + random.nextInt(scaleWidth) / 1000f;
                            var.scaleStep = config.scaleStep;
                            var.rotation = config.rotationMin + random.nextInt(rotationWidth);
                            var.rotationStep = config.rotationStep;
                            var.life = config.lifeMin + random.nextInt(lifeWidth);

                        } else {
                            break;
                        }
                    }
                }
            } else if (config.emitMode == 4) {
                for (Particle var : particles) {
                    if (var.life == 0) {
                        if (count < emit) {
                            count++;
                            // Angles of 210..329 degrees have a negative sine, so these particles
                            // spawn above the origin and move up in a fan.
                            rad = 210 + random.nextInt(120);
                            rad = rad * angleUnit;
                            rad = rad / 180;

                            int r = random.nextInt(radius);

                            var.imageIndex = random.nextInt(imageCount);
                            var.posX = (int) (originX + r * Math.cos(rad));
                            var.posY = (int) (originY + r * Math.sin(rad));

                            velocity = config.velocityMin;
                            if (config.velocityMax > config.velocityMin) {
                                velocity = velocity
                                        + random.nextInt(config.velocityMax - config.velocityMin);
                            }

                            var.velocityX = (float) (velocity * Math.cos(rad));
                            var.velocityY = (float) (velocity * Math.sin(rad));

                            acceleration = config.speedMin;
                            if (accelWidth > 0) {
                                acceleration = acceleration + random.nextInt(accelWidth);
                            }

                            var.accelX = (float) (acceleration * Math.cos(rad));
                            var.accelY = (float) (acceleration * Math.sin(rad));

                            var.alpha = config.alphaMin + random.nextInt(alphaWidth);
                            var.alphaStep = config.alphaStep;
                            var.scale = config.scaleMin + random.nextInt(scaleWidth) / 1000f;
                            var.scaleStep = config.scaleStep;
                            var.rotation = config.rotationMin + random.nextInt(rotationWidth);
                            var.rotationStep = config.rotationStep;
                            var.life = config.lifeMin + random.nextInt(lifeWidth);

                        } else {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Acts only when config.debugLog is set; each live particle gets life 5 and a velocity of one
     * fifth of its distance to (x, y), e.g. posX 100 toward x 200 gives velocityX 20, so it covers
     * that distance in 5 frames before any acceleration.
     */
    public final void attractParticles(int x, int y) {
        if (config.debugLog) {
            for (Particle var : particles) {
                if (var.life != 0) {
                    String xx = "-------x=" + var.posX + ", y=" + var.posY + ", life=" + var.life
                            + ", alpha=" + var.alpha;
                    String zz = "-------speedx=" + var.velocityX + ", speedy=" + var.velocityY;
                    var.life = 5;
                    var.velocityX = (float) ((double) (x - var.posX) * 1 / 5);
                    var.velocityY = (float) ((double) (y - var.posY) * 1 / 5);
                }
            }
        }
    }

    /**
     * Skips dead particles, and a null image ends the pass, so any particles after it in the pool
     * are not drawn in this frame.
     */
    private void drawParticles(Canvas canvas) {
        Paint paint = new Paint();
        for (int i = 0; i < particles.size(); i++) {
            Particle var = particles.get(i);
            if (var.life <= 0) {
                continue;
            }
            Bitmap bitmap = bitmaps.get(var.imageIndex);
            if (bitmap == null) {
                break;
            } else {
                if (var.life > 0) {
                    // The particle's position is the image centre; e.g. a 40x40 image at (100,
                    // 100) gets its top-left corner at (60, 60).
                    int left = var.posX - bitmap.getWidth() / 2;
                    int top = var.posY - bitmap.getHeight() / 2;
                    // The matrix scales and rotates about the image centre and then moves the
                    // image into place, so scaling and rotation do not shift the particle.
                    var.matrix.reset();
                    var.matrix.setScale(var.scale, var.scale, bitmap.getWidth() / 2,
                            bitmap.getHeight() / 2);
                    var.matrix.postRotate(var.rotation, bitmap.getWidth() / 2,
                            bitmap.getHeight() / 2);
                    var.matrix.postTranslate(left, top);
                    // A single Paint is shared by all particles, and its alpha is set again before
                    // each draw.
                    paint.setAlpha(var.alpha);
                    canvas.drawBitmap(bitmap, var.matrix, paint);
                }
            }
        }
    }

    @Override
    public final void onSelect(LockStateListener listener) {
        // Selection and finish events re-evaluate the visibility expression.
        updateVisibility();
    }

    @Override
    public final void onFinish() {
        updateVisibility();
    }

    @Override
    public final void onRefresh() {
        // A refresh only asks for a redraw; the particles advance on that next frame.
        invalidate();
    }

    /**
     * A mutable record reused through the pool; all motion fields are overwritten whenever
     * emitParticles revives it.
     */
    private final class Particle {
        int imageIndex; // image id
        int posX, posY; // position
        float velocityX, velocityY; // speed
        float accelX, accelY; // acceleration
        int alpha; // 透明 0-255
        int alphaStep; // 透明增长值
        float scale; // scale
        float scaleStep; // scale growth value
        int rotation; // spin 0,360
        int rotationStep; // spin growth value
        int state; // attract effect state
        float angle; // emission angle in radians
        float radius; // orbit radius of the attract effect
        int life = 0; // 生命计数器

        /**
         * Each particle keeps its own Matrix, which is reset and rebuilt on every draw instead of
         * being allocated anew in each frame.
         */
        Matrix matrix;

        public Particle() {
            matrix = new Matrix();
        }
    }
}

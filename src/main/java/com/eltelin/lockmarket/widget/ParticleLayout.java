/*
 * Draws configurable particle effects as a full-size transparent overlay above its children. A
 * fixed pool of Particle objects is reused, and a life of 0 marks a free slot. On each
 * dispatchDraw the layout may emit new particles at the configured origin, advances live ones
 * according to config.effectType, and paints them as circles. Emission needs colours from
 * setColors. onDraw invalidates the view, so each drawing pass asks for the next frame.
 */
package com.eltelin.lockmarket.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.drag.LockStateListener;
import com.eltelin.lockmarket.drag.RefreshListener;
import com.eltelin.lockmarket.drag.ItemChangeListener.SelectionListener;
import com.eltelin.lockmarket.config.LockerConfig.ParticleElement;
import com.eltelin.lockmarket.util.SoundPlayer;
import com.eltelin.lockmarket.util.ThemeHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public final class ParticleLayout extends RelativeLayout implements SelectionListener, RefreshListener {
    private ParticleElement config;
    /**
     * Pool of config.count particles, emptied on detach and refilled on attach.
     */
    private ArrayList<ParticleLayout.Particle> particles = null;
    private int particleCount;
    /**
     * ARGB colour values; particles copy a randomly chosen one at emission.
     */
    private int[] colors = null;
    private int colorCount;
    private int originX;
    private int originY;
    /**
     * Emission distance bound in pixels, converted from config.emitSize.
     */
    private int spawnRadius;
    /**
     * Frames since the last emission; compared with config.frameInterval to throttle spawning.
     */
    private int spawnTick = 0;
    /**
     * π: converts degrees to radians at emission and flips angles by half a turn in effect 3.
     */
    private float spawnAngle = 3.1415927F;
    /**
     * Diameter basis in dp, turned into pixels in the constructor; drawParticles scales it by each
     * particle's size.
     */
    private float particleRadius = 30.0F;

    private boolean running = false;
    private Bitmap particleBitmap = null;

    public ParticleLayout(Context context, ParticleElement config) {
        super(context);
        this.config = config;
        // -1 is MATCH_PARENT in both directions, so the overlay covers its parent.
        this.setLayoutParams(new LayoutParams(-1, -1));
        this.initParticles(context);
        this.setBackgroundColor(0);
        this.running = true;
        this.particleRadius = ThemeHelper.dpToPx(context, this.particleRadius);
        // An ALPHA_8 square with side particleRadius, holding an antialiased circle at alpha 128
        // that fills it.
        this.particleBitmap = Bitmap.createBitmap((int) this.particleRadius, (int) this.particleRadius, Bitmap.Config.ALPHA_8);
        Bitmap bitmap = this.particleBitmap;
        float radius1 = (float) bitmap.getWidth();
        float radius2 = (float) bitmap.getHeight();
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setAlpha(128);
        canvas.drawCircle(radius1 / 2.0F, radius2 / 2.0F, radius1 / 2.0F, paint);
    }

    /**
     * Refills the pool that onDetachedFromWindow emptied, so a re-attached view has config.count
     * slots again.
     */
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.particles.isEmpty()) {
            for (int i = 0; i < this.particleCount; ++i) {
                this.particles.add(new ParticleLayout.Particle());
            }
        }
    }

    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the shared sound player and empties the pool whenever the view leaves the
        // window.
        SoundPlayer.release();
        particles.clear();
    }


    public final boolean isLoaded() {
        return this.running;
    }


    /**
     * Children draw first, then particles on top. Emit modes 0 and 3 try to spawn on every frame,
     * subject to the spawnTick throttle.
     */
    protected final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (this.running) {
            if(this.config.emitMode == 0 || this.config.emitMode == 3){
                this.emitRandom(this.originX, this.originY);
            }

            // Effect 0: straight motion where velocity grows by acceleration each frame and the
            // position is truncated to whole pixels.
            if (this.config.effectType == 0) {
                Iterator random = this.particles.iterator();

                while (random.hasNext()) {
                    Particle angel = (Particle) random.next();
                    if (angel.life > 0) {
                        --angel.life;
                        angel.x = (int) ((float) angel.x + angel.velocityX);
                        angel.y = (int) ((float) angel.y + angel.velocityY);
                        angel.velocityX += angel.accelX;
                        angel.velocityY += angel.accelY;
                        // Alpha is clamped to the 0–255 range Paint accepts.
                        angel.alpha += angel.alphaStep;
                        if (angel.alpha < 0) {
                            angel.alpha = 0;
                        } else if (angel.alpha > 255) {
                            angel.alpha = 255;
                        }

                        angel.size += angel.sizeStep;
                        angel.spinAngle += angel.spinStep;
                    }
                }
            } else if (this.config.effectType == 1) {
                // Effect 1 matches effect 0 except for the random horizontal flips.
                Random random1 = new Random(System.currentTimeMillis());
                float angel1 = this.spawnAngle;
                Iterator iterator = this.particles.iterator();
                Particle particle1 = null;
                while (iterator.hasNext()) {
                    particle1 = (Particle) iterator.next();
                    if (particle1.life > 0) {
                        --particle1.life;
                        int angelAdd = 180;
                        random1.nextInt(angelAdd);
                        angel1 = this.spawnAngle;
                        // Occasionally flip the horizontal direction.
                        int iFlag = random1.nextInt(20);
                        // nextInt(20) is at most 0 only when it returns 0, so each particle flips
                        // with a 1-in-20 chance per frame.
                        if (iFlag <= 0) {
                            particle1.velocityX = -particle1.velocityX;
                        }

                        particle1.x = (int) ((float) particle1.x + particle1.velocityX);
                        particle1.y = (int) ((float) particle1.y + particle1.velocityY);
                        particle1.velocityX += particle1.accelX;
                        particle1.velocityY += particle1.accelY;
                        particle1.alpha += particle1.alphaStep;
                        if (particle1.alpha < 0) {
                            particle1.alpha = 0;
                        } else if (particle1.alpha > 255) {
                            particle1.alpha = 255;
                        }

                        particle1.size += particle1.sizeStep;
                        particle1.spinAngle += particle1.spinStep;
                    }
                }
            } else if (this.config.effectType == 2) {
                // Effect 2 neither moves nor ages particles, so they keep being drawn in place.
                ;
            } else if (this.config.effectType == 3) {
                // Spiral motion: phases 2/4 and 8/16 circle with a shrinking radius, phase 64 drifts away.
                int iFlag = 1;
                Random random2 = new Random(System.currentTimeMillis());
                float angel2 = 0.0F;
                float radius = 0.0F;

                int minRadius = 1;
                Iterator info = this.particles.iterator();

                Particle particle2 = null;
                while (info.hasNext()) {
                    particle2 = (Particle) info.next();
                    if (particle2.life > 0) {
                        String debugInfo = " radius:" + particle2.radius + " spinAngle:" + particle2.spinAngle + " iFlag：";
                        // iFlag is not reset inside the loop. Once a phase 4 or 16 particle is
                        // met, every later particle in the same frame also turns in reverse.
                        if (particle2.phase == 4 || particle2.phase == 16) {
                            iFlag = -1;
                        }
                        // Circling particles gain life each frame, so only the phase 64 drift uses
                        // it up.
                        if (particle2.phase != 64) {
                            ++particle2.life;
                        } else {
                            --particle2.life;
                        }

                        particle2.spinAngle += iFlag * 10;
                        // A particle in phase 0, the default that emission does not change, drops
                        // below minRadius on its first update (0 − 0.9 is below at least 1) and
                        // goes straight to phase 64.
                        if (particle2.phase != 64) {
                            if (particle2.phase == 2 || particle2.phase == 4) {
                                angel2 = random2.nextInt(4) + 4;
                                radius = random2.nextInt(5) + 5;
                                particle2.angle += (float) (iFlag * 20);
                                minRadius = random2.nextInt(2) + 8;
                            } else if (particle2.phase == 8 || particle2.phase == 16) {
                                angel2 = random2.nextInt(2) + 2;
                                radius = random2.nextInt(4) + 4;
                                particle2.angle += (float) (iFlag * 10);
                                minRadius = random2.nextInt(4) + 12;
                            }

                            // Velocity builds up along the current angle, and the shrinking radius
                            // term bends the path into a spiral.
                            particle2.velocityX = (float) ((double) particle2.velocityX + (double) angel2 * Math.cos((double) particle2.angle));
                            particle2.velocityY = (float) ((double) particle2.velocityY + (double) radius * Math.sin((double) particle2.angle));
                            particle2.x += (int) ((double) particle2.velocityX + (double) particle2.radius * Math.cos((double) particle2.angle));
                            particle2.y += (int) ((double) particle2.velocityY + (double) particle2.radius * Math.sin((double) particle2.angle));
                            // Example: radius 30 in phase 2 with minRadius 8 falls below it after
                            // 25 frames (30 − 22.5 = 7.5).
                            particle2.radius = (float) ((double) particle2.radius - 0.9D);
                            String positionInfo = " x:" + particle2.x + " y:" + particle2.y;
                            // Phases 2 and 4 double to 4 and 8 with a new radius of 20–39 and the
                            // angle turned by π. Phases 8 and 16 collapse to radius 0 and switch
                            // to phase 64.
                            if (particle2.radius < (float) minRadius) {
                                if (particle2.phase != 2 && particle2.phase != 4) {
                                    particle2.radius = 0.0F;
                                    particle2.phase = 64;
                                } else {
                                    particle2.radius = random2.nextInt(20) + 20;
                                    particle2.angle = particle2.angle > this.spawnAngle ? particle2.angle - this.spawnAngle : particle2.angle + this.spawnAngle;
                                    particle2.phase *= 2;
                                }
                            }
                        } else {
                            // Phase 64 replaces velocity instead of accumulating it. The speed is
                            // 10–19 horizontally and 5–9 vertically along the last angle, with y
                            // negated.
                            angel2 = random2.nextInt(10) + 10;
                            radius = random2.nextInt(5) + 5;
                            particle2.velocityX = (float) ((double) angel2 * Math.cos((double) particle2.angle));
                            particle2.velocityY = (float) (-(double) radius * Math.sin((double) particle2.angle));
                            particle2.x = (int) ((float) particle2.x + particle2.velocityX);
                            particle2.y = (int) ((float) particle2.y + particle2.velocityY);
                            if (particle2.alpha < 0) {
                                particle2.alpha = 0;
                            } else if (particle2.alpha > 255) {
                                particle2.alpha = 255;
                            }
                        }
                    }
                }
            }

            this.drawParticles(canvas);
        }

    }

    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each pass requests another redraw, which keeps the particle animation running while the
        // view is shown.
        this.invalidate();
    }

    public final void onSelect(LockStateListener selection) {
    }

    public final void onFinish() {
    }

    public final void onRefresh() {
        this.invalidate();
    }

    /**
     * A null array leaves colorCount as it was. With colorCount at 0, emitParticles spawns
     * nothing.
     */
    public final void setColors(int[] colors) {
        this.colors = colors;
        if (this.colors != null) {
            this.colorCount = this.colors.length;
        }

    }

    private void initParticles(Context context) {
        this.particleCount = this.config.count;
        this.particles = new ArrayList(this.particleCount);

        for (int i = 0; i < this.particleCount; ++i) {
            this.particles.add(new ParticleLayout.Particle());
        }

        this.spawnRadius = ThemeHelper.parseDpToPx(context, this.config.emitSize);
        this.originX = ThemeHelper.parseDpToPx(context, this.config.x);
        this.originY = ThemeHelper.parseDpToPx(context, this.config.y);
        // Starting at frameInterval lets the first emission call spawn at once.
        this.spawnTick = this.config.frameInterval;
    }

    /**
     * The count falls in [emitMin, emitMax). Random.nextInt throws unless emitMax is greater than
     * emitMin.
     */
    public final void emitRandom(int x, int y) {
        Random random = new Random(System.currentTimeMillis());
        int count = random.nextInt(this.config.emitMax - this.config.emitMin) + this.config.emitMin;
        this.emitParticles(x, y, count, random);
    }

    /**
     * Emits a fixed batch of 20 at the given point, ignoring emitMin and emitMax.
     */
    public final void emitAt(int x, int y) {
        Random random = new Random(System.currentTimeMillis());
        int count = 20;
        this.emitParticles(x, y, count, random);
    }


    /**
     * Each configured max must be above its min, and spawnRadius and the scale span must be
     * positive, or Random.nextInt throws. Only the velocity and speed ranges are guarded.
     */
    private void emitParticles(int x, int y, int count, Random random) {
        int alphaPlus = this.config.alphaMax - this.config.alphaMin;
        int sizeMul = (int) (1000.0F * (this.config.scaleMax - this.config.scaleMin));
        int spinAnglePlus = this.config.rotationMax - this.config.rotationMin;
        int lifePlus = this.config.lifeMax - this.config.lifeMin;
        int accelPlus = this.config.speedMax - this.config.speedMin;
        if (this.colorCount > 0) {
            // Spawns once every frameInterval+1 calls. Example: with frameInterval 3, calls 1, 5
            // and 9 spawn, and the calls between them only count up.
            if (this.spawnTick >= this.config.frameInterval) {
                this.spawnTick = 0;
                int emitted = 0;
                Iterator particle = this.particles.iterator();

                while (true) {
                    Particle particle2;
                    // Live particles (life != 0) are skipped. Once the batch is full, the loop
                    // walks the rest of the list until it returns. At most count slots are
                    // revived.
                    do {
                        do {
                            if (!particle.hasNext()) {
                                return;
                            }

                            particle2 = (ParticleLayout.Particle) particle.next();
                        } while (particle2.life != 0);
                    } while (emitted >= count);

                    ++emitted;
                    int addAngel = 210;
                    int mulAngel = 120;
                    int randomAngel = random.nextInt(mulAngel);
                    // 210° plus 0–119° in radians: on a y-down screen the sine is negative, so
                    // particles start above the origin and move upward in a fan.
                    float angel = (float) (addAngel + randomAngel) * this.spawnAngle / 180.0F;
                    int distance = random.nextInt(this.spawnRadius);
                    // Stores the colour value itself, not its position in the array.
                    particle2.colorIndex = this.colors[random.nextInt(this.colorCount)];
                    particle2.x = (int) ((double) x + (double) distance * Math.cos((double) angel));
                    particle2.y = (int) ((double) y + (double) distance * Math.sin((double) angel));
                    int velocity;
                    // Speed falls in [velocityMin, velocityMax) when the range is positive,
                    // otherwise it is exactly velocityMin. Velocity and acceleration share the
                    // spawn angle.
                    if (this.config.velocityMax > this.config.velocityMin) {
                        velocity = this.config.velocityMin + random.nextInt(this.config.velocityMax - this.config.velocityMin);
                    } else {
                        velocity = this.config.velocityMin;
                    }
                    particle2.velocityX = (float) ((double) velocity * Math.cos((double) angel));
                    particle2.velocityY = (float) ((double) velocity * Math.sin((double) angel));
                    float accel;
                    if (accelPlus > 0) {
                        accel = this.config.speedMin + random.nextInt(accelPlus);
                    } else {
                        accel = this.config.speedMin;
                    }

                    particle2.accelX = (float) ((double) accel * Math.cos((double) angel));
                    particle2.accelY = (float) ((double) accel * Math.sin((double) angel));
                    particle2.alpha = this.config.alphaMin + random.nextInt(alphaPlus);
                    particle2.alphaStep = this.config.alphaStep;
                    // Example: scaleMin 0.5 and scaleMax 1.5 give sizeMul 1000 and a size from 0.5
                    // to 1.499 in thousandths.
                    particle2.size = this.config.scaleMin + (float) random.nextInt(sizeMul) / 1000.0F;
                    particle2.sizeStep = this.config.scaleStep;
                    particle2.spinAngle = this.config.rotationMin + random.nextInt(spinAnglePlus);
                    particle2.spinStep = this.config.rotationStep;
                    // Life in frames, from lifeMin to lifeMax − 1; the particle is drawn until it
                    // reaches 0.
                    particle2.life = this.config.lifeMin + random.nextInt(lifePlus);
                }
            } else {
                ++this.spawnTick;
            }
        }

    }

    /**
     * Free slots (life 0 or below) are skipped.
     */
    private void drawParticles(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        for (int i = 0; i < this.particleCount; ++i) {
            Particle p = this.particles.get(i);
            if (p.life <= 0) {
                continue;
            }

            // Example: 90-pixel particleRadius and size 1.0 give a 45-pixel radius.
            float pr = this.particleRadius * p.size / 2.0F;
            paint.setColor(p.colorIndex);
            // Set after setColor, because setColor replaces the alpha with the colour's own.
            paint.setAlpha(p.alpha);
            canvas.drawCircle((float) p.x, (float) p.y, pr, paint);
        }
    }

    /**
     * Mutable pool entry. phase, angle and radius are read only by effect 3.
     */
    private final class Particle {
        int x;
        int y;
        float velocityX;
        float velocityY;
        float accelX;
        float accelY;
        int colorIndex;
        int alpha;
        int alphaStep;
        float size;
        float sizeStep;
        int spinAngle;
        int spinStep;
        /**
         * 0 marks a free slot that emission may reuse.
         */
        int life;
        /**
         * Effect 3 state: 2 and 4 are the first circling stage, 8 and 16 the second, and 64 the
         * final drift.
         */
        int phase;
        float angle;
        float radius;

        Particle() {
            this.life = 0;
        }
    }
}

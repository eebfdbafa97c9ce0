/*
 * Runs one boss enemy whose behaviour, art, hit segments and health all depend on Game.stage, with
 * separate scripts in update for stages 1, 2, 3 and 5. loadImages fills the shared static image
 * array for the current stage, and the full constructor reads that array through setFrames. Each
 * tick, update advances the state counter and plays that stage's timed script, which moves parts,
 * adds Bullet objects to Game.bullets and shifts the position. placeAt then converts the world
 * position to screen coordinates. paint draws from those screen coordinates and also writes hitBox
 * and some animation fields, so the animations it drives advance once per paint call.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Boss extends Sprite {
   /**
    * Frames for the current stage only, shared by every Boss; loadImages replaces the array, so it
    * has to be reloaded for a new Game.stage before a Boss is built.
    */
   public static Image[] images;
   /**
    * Stage 5 draw shift while charging. Before state 30, the values -2 and -45 cancel paint's own
    * -2 and -45. From state 30 the X part holds the distance to the hero's column.
    */
   public int chargeOffsetX;
   public int chargeOffsetY;
   /**
    * Stage 5 claw extension, set from paint between states 40 and 55; each value above 40 adds one
    * claw segment.
    */
   public int openAmount;
   /**
    * Stage 2 part offsets: armY moves the upper body clip vertically, and armLeftX and armRightX
    * slide the two arm pieces horizontally from their rest value of 16.
    */
   public int armY;
   public int armLeftX;
   public int armRightX;
   /**
    * Stage 3 vertical offset of the second body image, which rises from 8 to -12 after activation.
    */
   public int bodyY;
   /**
    * Current beam length in pixels, grown leftward. Stage 1 grows it in paint, stage 3 in update,
    * and both use it as the hitBox width.
    */
   public int beamWidth;
   /**
    * Stage 5 mode flags. The constructor sets idle, and the rotation in update keeps exactly one
    * of idle, charging and raised true.
    */
   public boolean idle;
   public boolean charging;
   /**
    * While charging, this toggles on each tick from state 20 to 29. When it is true, paint skips
    * the whole charging body, which makes it blink.
    */
   public boolean flash = false;
   public boolean raised;
   /**
    * Stage 3: beaming shows the sparkle at the muzzle. Once beamReady is set, it stays set and the
    * beam is drawn instead.
    */
   public boolean beaming;
   public boolean beamReady;
   /**
    * Stage 1 walk-in flag. It is true only until state 20 or 21 is first reached, so the approach
    * slide runs once.
    */
   public boolean stepping;
   public boolean shouldAttack; // set when the fight starts
   /**
    * Stage 1 part offsets in pixels. leftOffsetX and bodyOffsetX slide in from 55 to 0 and -20,
    * the arm and body offsets animate the attack, and shotOffsetX moves the cannon piece the beam
    * starts from.
    */
   public int leftOffsetX;
   public int bodyOffsetX;
   public int leftArmY;
   public int rightArmY;
   public int bodyOffsetY;
   public int bodyDropY;
   public int shotOffsetX;
   /**
    * Number of hit segments allocated for the parent's hit arrays; fixed at construction.
    */
   public int segmentCount;
   /**
    * Updates counted since health reached zero; the defeat is reported only once this passes 40.
    */
   public int deadTicks;
   /**
    * Current attack area in screen pixels, as x, y, width, height, written in paint and update;
    * all zeros means there is no attack area.
    */
   public int[] hitBox = new int[4];

   /**
    * Builds a bare instance without setFrames, hit segments or placeAt, so none of the stage
    * layout is prepared.
    */
   public Boss() {
      this.deadTicks = 0;
   }

   /**
    * Sets up a stage-specific boss at world position x, y; the other arguments go to the parent
    * constructor along with fixed values.
    */
   public Boss(int x, int y, int viewWidth, int viewHeight, int velocityX, int velocityY, int columns) {
      super(0, 0, 0, columns, x, y, velocityX, velocityY, 3, viewWidth, viewHeight, 0, 1);
      this.deadTicks = 0;
      // Reads the static images, so loadImages must already have run for the current Game.stage.
      this.setFrames(images);
      super.x = x;
      super.y = y;
      this.idle = true;
      // Rest pose per stage. The stage 2 arm values and the stage 3 offsetX and offsetY return to
      // these numbers at the end of each script cycle.
      if (Game.stage == 2) {
         this.armY = 0;
         this.armLeftX = 16;
         this.armRightX = 16;
      } else if (Game.stage == 3) {
         super.offsetX = -3;
         super.offsetY = -12;
         this.bodyY = 8;
      } else if (Game.stage == 1) {
         this.leftOffsetX = 55;
         this.bodyOffsetX = 55;
         this.leftArmY = 0;
         this.rightArmY = 0;
         this.bodyOffsetY = 0;
         this.bodyDropY = 0;
         this.shotOffsetX = 0;
         this.stepping = true;
      }

      // Segment count per stage; any stage other than 1, 2 and 3, including 5, gets 7.
      if (Game.stage == 1) {
         this.segmentCount = 4;
      } else if (Game.stage == 2) {
         this.segmentCount = 2;
      } else if (Game.stage == 3) {
         this.segmentCount = 2;
      } else {
         this.segmentCount = 7;
      }

      super.hitOffsetX = new int[this.segmentCount];
      super.hitOffsetY = new int[this.segmentCount];
      super.hitWidths = new int[this.segmentCount];
      super.hitHeights = new int[this.segmentCount];

      // Every segment starts as the full sprite rectangle, using the width and height the parent
      // set, so segments without their own box cover the whole frame.
      for (int index = 0; index < this.segmentCount; ++index) {
         super.hitOffsetX[index] = 0;
         super.hitOffsetY[index] = 0;
         super.hitWidths[index] = super.width;
         super.hitHeights[index] = super.height;
      }

      // Only segment 0 gets a stage-specific box. For stage 1 it sits 32 px left of and 109 px
      // below the origin, and measures 68 by 26.
      if (Game.stage == 1) {
         super.hitOffsetX[0] = -32;
         super.hitOffsetY[0] = 109;
         super.hitWidths[0] = 68;
         super.hitHeights[0] = 26;
      } else if (Game.stage == 2) {
         super.hitOffsetX[0] = 0;
         super.hitOffsetY[0] = 10;
         super.hitWidths[0] = 40;
         super.hitHeights[0] = 10;
      } else if (Game.stage == 3) {
         // Stage 3 segment 0 follows the moving offsets, and update keeps it in step while the
         // boss is inactive.
         super.hitOffsetX[0] = super.offsetX;
         super.hitOffsetY[0] = super.offsetY;
         super.hitWidths[0] = 75;
         super.hitHeights[0] = 26;
      }

      // Starting health; stages without a case here keep whatever the parent constructor set.
      if (Game.stage == 1) {
         super.health = 25;
      } else if (Game.stage == 2) {
         super.health = 50;
      } else if (Game.stage == 3) {
         super.health = 40;
      } else if (Game.stage == 5) {
         super.health = 30;
      }

      // Computes posX and posY now, so the boss can be painted before its first update.
      this.placeAt(super.x, super.y);
   }

   /**
    * Loads the image set for Game.stage into the static array; for any other stage the array is
    * left as it was.
    */
   public static void loadImages() throws IOException {
      try {
         if (Game.stage == 1) {
            images = new Image[4];
            images[0] = Image.createImage("/Boss1a.png");
            images[1] = Image.createImage("/Boss1b.png");
            images[2] = Image.createImage("/Boss1c.png");
            images[3] = Image.createImage("/Boss1d.png");
         } else if (Game.stage == 2) {
            images = new Image[2];
            images[0] = Image.createImage("/Btrd001.png");
            images[1] = Image.createImage("/Btrd002.png");
         } else if (Game.stage == 3) {
            images = new Image[2];
            images[0] = Image.createImage("/Bsecond01.png");
            images[1] = Image.createImage("/Bsecond02.png");
         } else if (Game.stage == 5) {
            images = new Image[2];
            images[0] = Image.createImage("/LastBoss.png");
            images[1] = Image.createImage("/Claws.png");
         }
      } catch (Exception ignored) {
         ;
      }

   }

   // Converts world coordinates into screen coordinates relative to the hero
   private void placeAt(int x, int y) {
      // Screen position is the hero's screen position plus the boss's world offset from the hero.
      // For example, hero posX 80 at worldX 300 with boss x 350 gives posX 80 + 50 = 130. An x
      // below worldX reaches the same sum through a subtraction.
      int newPosY = super.posY;
      int newPosX;
      // Whichever branch runs, newPosY ends as hero.posY + (y - hero.worldY), because the inner
      // tests cover every y.
      if (Game.hero.posY == 104) {
         if (y >= Game.hero.worldY) {
            newPosY = Game.hero.posY + (y - Game.hero.worldY);
         } else if (Game.hero.worldY > y) {
            newPosY = Game.hero.posY - (Game.hero.worldY - y);
         }
      } else if (y >= Game.hero.worldY) {
         newPosY = Game.hero.posY + (y - Game.hero.worldY);
      } else {
         newPosY = Game.hero.posY - (Game.hero.worldY - y);
      }

      if (x >= Game.hero.worldX) {
         newPosX = Game.hero.posX + (x - Game.hero.worldX);
      } else {
         newPosX = Game.hero.posX - (Game.hero.worldX - x);
      }

      // The world position is saved next to the screen position, so the next update steps from it.
      this.x = x;
      this.y = y;
      super.posX = newPosX;
      super.posY = newPosY;
   }

   /**
    * Advances one tick. Returns 1 when the defeat is finalised on this tick, otherwise 0. Each
    * stage script keys off state, which counts ticks.
    */
   public final int update() {

      // Hit blink timer. Once nonzero, it moves through 2 and 3 and resets to 0 after passing 3,
      // so paint's odd-value checks hide parts on alternate frames.
      if (this.hitFlag > 0) {
         ++this.hitFlag;
         if (this.hitFlag > 3) {
            this.hitFlag = 0;
         }
      }

      // state is pre-incremented, so a script that sets state to 0 sees 1 on the next tick. The
      // 5000 wrap matters only for a script that never resets state.
      if (++this.state > 5000) {
         this.state = 0;
      }

      // Each update with health at or below zero adds one to deadTicks. The reward fires on the
      // first update after deadTicks reaches 41, which is the 42nd update after health runs out.
      // The stage script keeps running until then.
      if (super.health <= 0 && this.deadTicks > 40) {
         // The reward grows with the stage; for example, stage 3 adds 1000 + 3 * 400 = 2200.
         Game.score += 1000 + Game.stage * 400;
         // Stage 1 does not mark the level complete; every other stage does.
         if (Game.stage == 1) {
            ;
         } else {
            Game.levelComplete = true;
         }

         Game.nextTimer = 8000;
         Game.stageActive = false;
         Game.paused = false;

         // Clears the attack area, so the defeated boss no longer reports one from this tick on.
         this.hitBox[0] = 0;
         this.hitBox[1] = 0;
         this.hitBox[2] = 0;
         this.hitBox[3] = 0;
         return 1;
      } else {
         if (super.health <= 0) {
            ++this.deadTicks;
         }

         // The next position starts as the world position plus velocity. The script steps below
         // add their own shifts before placeAt stores it.
         int nextX = this.x;
         int nextY = this.y;
         nextX += super.velocityX;
         nextY += super.velocityY;
         // Stage 5 rotates modes each time state hits 60: idle, then charging, then raised, then
         // idle again. state then drops to 20, so after the first rotation each mode lasts 40
         // ticks.
         if (Game.stage == 5) {
            if (this.state == 60) {
               if (this.idle) {
                  this.idle = false;
                  this.charging = true;
                  this.raised = false;
               } else if (this.charging) {
                  this.idle = false;
                  this.charging = false;
                  this.raised = true;
                  // Leaving the charge moves the boss to the column locked at state 30. For
                  // example, x 100 with hero worldX 60 gives chargeOffsetX 100 - 42 = 58, and
                  // nextX becomes 42 plus velocityX.
                  nextX -= this.chargeOffsetX;
               } else {
                  this.idle = true;
                  this.charging = false;
                  this.raised = false;
               }

               this.state = 20;
            }

            // Idle fires four bullets in total: two on tick 30 and two on tick 32, from two points
            // 25 px apart.
            if (this.idle) {
               if (this.state == 30) {
                  Game.bullets.add(new Bullet(nextX + 18, nextY + 30, 176, 220, 0, 0, 3, false, 4, 2));
                  Game.bullets.add(new Bullet(nextX + 43, nextY + 30, 176, 220, 0, 0, 3, false, 5, 2));
               } else if (this.state == 32) {
                  Game.bullets.add(new Bullet(nextX + 18, nextY + 30, 176, 220, 0, 0, 3, false, 6, 2));
                  Game.bullets.add(new Bullet(nextX + 43, nextY + 30, 176, 220, 0, 0, 3, false, 7, 2));
               }
            } else if (this.charging) {
               // Flash alternates on each tick from 20 to 29. Even states hide the body in paint
               // and odd states show it.
               if (this.state >= 20 && this.state <= 29) {
                  if (this.state % 2 == 0) {
                     this.flash = true;
                  } else {
                     this.flash = false;
                  }
               }

               // Before tick 30, these offsets cancel paint's fixed -2 and -45, so the charging
               // body draws exactly at posX, posY.
               if (this.state < 30) {
                  this.chargeOffsetX = -2;
                  this.chargeOffsetY = -45;
               } else if (this.state == 30) {
                  // Locks the target column once, at state 30. Only the X part changes, so paint
                  // then draws the body shifted left by x - hero.worldX + 18 while Y stays put.
                  this.chargeOffsetX = this.x - (Game.hero.worldX - 18);
               }
            } else if (this.raised && this.state == 30) {
               Game.bullets.add(new Bullet(nextX + 33, nextY + 22, 176, 220, 0, 0, 3, false, 8, 2));
               Game.bullets.add(new Bullet(nextX + 33, nextY + 22, 176, 220, 0, 0, 3, false, 9, 2));
               Game.bullets.add(new Bullet(nextX + 33, nextY + 22, 176, 220, 0, 0, 3, false, 10, 2));
            }
         } else if (Game.stage == 2) {
            // Stage 2 script over 269 ticks. The body rises, the left arm extends and fires every
            // 20 ticks, then the right arm takes over and fires. Both retract, the body shakes,
            // lunges 108 px left and returns.
            if (this.state == 20) {
               this.armY -= 16;
            } else if (this.state > 20 && this.state <= 24) {
               // Four ticks of -6 move the left arm from 16 to -8; ticks 86 to 89 bring it back.
               this.armLeftX -= 6;
            } else if (this.state >= 25 && this.state <= 85) {
               // Fires on ticks 40, 60 and 80 within this window.
               if (this.state % 20 == 0) {
                  Game.bullets.add(new Bullet(nextX - 8, nextY + 9, 176, 220, -6, 0, 2, false, 1, 2));
               }
            } else if (this.state >= 86 && this.state <= 89) {
               this.armLeftX += 6;
               this.armRightX -= 6;
            } else if (this.state >= 90 && this.state <= 150) {
               // Fires on ticks 100, 120 and 140.
               if (this.state % 20 == 0) {
                  Game.bullets.add(new Bullet(nextX - 17, nextY + 20, 176, 220, 0, 0, 2, false, 2, 1));
               }
            } else if (this.state >= 151 && this.state <= 154) {
               // Restores armRightX to 16 and armY to 0; four ticks of +4 undo the earlier -16.
               this.armRightX += 6;
               this.armY += 4;
            } else if (this.state == 210) {
               // The shake moves 2 px right and back twice, for a net shift of zero.
               nextX += 2;
            } else if (this.state == 212) {
               nextX -= 2;
            } else if (this.state == 214) {
               nextX += 2;
            } else if (this.state == 216) {
               nextX -= 2;
            } else if (this.state >= 220 && this.state <= 228) {
               // Nine ticks of -12 lunge 108 px left; ticks 255 to 263 add the same 108 px back.
               nextX -= 12;
            } else if (this.state >= 255 && this.state <= 263) {
               nextX += 12;
            } else if (this.state == 269) {
               // Ends the cycle; because of the increment at the top, the next tick sees state 1.
               this.state = 0;
            }
         } else if (Game.stage == 3) {
            // Stage 3 runs the inactive script until active is set, which happens below once
            // health drops to 18 or below. After that it runs the beam script.
            if (super.active) {
               if (this.state >= 20 && this.state <= 29) {
                  // Ten ticks of -2 raise the second body from 8 to -12. The active loop restarts
                  // at 30, so the loop does not repeat this rise.
                  this.bodyY -= 2;
               } else if (this.state == 55) {
                  this.beaming = true;
               } else if (this.state == 70) {
                  this.beamReady = true;
                  this.beaming = false;
               } else if (this.state >= 71 && this.state <= 83) {
                  this.beamWidth += 15;
               } else if (this.state >= 90 && this.state <= 100) {
                  // Three shots, on ticks 90, 94 and 98.
                  if (this.state == 90) {
                     Game.bullets.add(new Bullet(nextX + 60, nextY - 10, 176, 220, -3, -5, 3, false, 4, 2));
                  } else if (this.state == 94) {
                     Game.bullets.add(new Bullet(nextX + 60, nextY - 10, 176, 220, -2, -6, 3, false, 4, 2));
                  } else if (this.state == 98) {
                     Game.bullets.add(new Bullet(nextX + 60, nextY - 10, 176, 220, -1, -5, 3, false, 4, 2));
                  }
               } else if (this.state == 160) {
                  // The beam length returns to 0 at 160 and regrows on the next pass through 71 to
                  // 83.
                  this.beamWidth = 0;
               } else if (this.state == 180) {
                  // Loops the active script between 30 and 180.
                  this.state = 30;
               }
            } else if (this.state >= 15 && this.state <= 75) {
               if (this.state % 15 == 0) {
                  Game.bullets.add(new Bullet(nextX - 8, nextY + super.offsetY + 24, 176, 220, -6, 0, 2, false, 1, 2));
               }
            } else if (this.state >= 80 && this.state <= 89) {
               super.offsetY -= 10;
            } else if (this.state >= 100 && this.state <= 139) {
               super.offsetX -= 3;
               if (this.state == 110) {
                  Game.bullets.add(new Bullet(nextX + super.offsetX + 15, nextY + super.offsetY + 15, 176, 220, 0, 6, 2, false, 2, 1));
               } else if (this.state == 120) {
                  Game.bullets.add(new Bullet(nextX + super.offsetX + 15, nextY + super.offsetY + 15, 176, 220, 0, 4, 2, false, 2, 1));
               } else if (this.state == 130) {
                  Game.bullets.add(new Bullet(nextX + super.offsetX + 15, nextY + super.offsetY + 15, 176, 220, 0, 2, 2, false, 2, 1));
               }
            } else if (this.state == 140) {
               super.offsetX = 39;
            } else if (this.state >= 141 && this.state <= 147) {
               super.offsetX -= 6;
            } else if (this.state >= 155 && this.state <= 164) {
               super.offsetY += 10;
            } else if (this.state == 165) {
               this.state = 0;
            }

            // Activation is one-way here; nothing in this class clears active.
            if (super.health <= 18) {
               super.active = true;
            }

            // While inactive, segment 0 follows the moving offsets. Once active, it becomes a 10
            // px tall box at the origin and keeps the width last set.
            if (!super.active) {
               super.hitOffsetX[0] = super.offsetX;
               super.hitOffsetY[0] = super.offsetY;
               super.hitWidths[0] = 75;
               super.hitHeights[0] = 26;
            } else {
               super.hitOffsetX[0] = 0;
               super.hitOffsetY[0] = 0;
               super.hitHeights[0] = 10;
            }
         } else if (Game.stage == 1) {
            // The stage 1 walk-in runs only while stepping. Eleven ticks of -5 bring leftOffsetX
            // and bodyOffsetX from 55 to 0, and two more ticks of -10 take bodyOffsetX to -20.
            if (this.state >= 5 && this.state <= 15 && this.stepping) {
               this.leftOffsetX -= 5;
               this.bodyOffsetX -= 5;
            } else if (this.state >= 16 && this.state <= 17 && this.stepping) {
               this.bodyOffsetX -= 10;
            } else if (this.state != 20 && this.state != 21) {
               // The left arm moves up 12 px over ticks 22 to 24, fires from its position on ticks
               // 30, 34 and 38, and drops back over ticks 70 to 72.
               if (this.state >= 22 && this.state <= 24) {
                  this.leftArmY -= 4;
               } else if (this.state >= 30 && this.state <= 38) {
                  if (this.state == 30) {
                     Game.bullets.add(new Bullet(nextX - 10 + this.bodyOffsetX + 37, nextY + 100 + 6 + this.leftArmY, 176, 220, -5, -6, 3, false, 4, 2));
                  } else if (this.state == 34) {
                     Game.bullets.add(new Bullet(nextX - 10 + this.bodyOffsetX + 37, nextY + 100 + 6 + this.leftArmY, 176, 220, -4, -7, 3, false, 4, 2));
                  } else if (this.state == 38) {
                     Game.bullets.add(new Bullet(nextX - 10 + this.bodyOffsetX + 37, nextY + 100 + 6 + this.leftArmY, 176, 220, -3, -6, 3, false, 4, 2));
                  }
               } else if (this.state >= 70 && this.state <= 72) {
                  this.leftArmY += 4;
               } else if (this.state != 74 && this.state != 75) {
                  // Ticks 80 to 82 raise the upper body 12 px and move the lower part down 9 px.
                  // The cannon then slides 21 px left and wobbles by 2 px over ticks 89 to 92.
                  // Ticks 170 to 178 reverse both moves.
                  if (this.state >= 80 && this.state <= 82) {
                     this.bodyOffsetY -= 4;
                     this.bodyDropY += 3;
                  } else if (this.state >= 86 && this.state <= 88) {
                     this.shotOffsetX -= 7;
                  } else if (this.state >= 89 && this.state <= 90) {
                     ++this.shotOffsetX;
                  } else if (this.state >= 91 && this.state <= 92) {
                     --this.shotOffsetX;
                  } else if (this.state >= 170 && this.state <= 172) {
                     this.shotOffsetX += 7;
                  } else if (this.state >= 176 && this.state <= 178) {
                     this.bodyOffsetY += 4;
                     this.bodyDropY -= 3;
                  } else if (this.state >= 180) {
                     this.state = 0;
                  }
               } else {
                  this.rightArmY -= 8;
               }
            } else {
               this.stepping = false;
               this.rightArmY += 8;
            }
         }

         // Stores the new world position and recomputes the screen coordinates used by paint.
         this.placeAt(nextX, nextY);
         return 0;
      }
   }

   /**
    * Draws a white burst that shrinks as state advances: eight points at radius 8, 5 and 3, then a
    * four-pixel cross at radius 1. The cycle repeats every four ticks, and the clip is first reset
    * to the full 176 by 220 screen.
    */
   private void drawSparkle(Graphics graphics, int x, int y) {
      graphics.setColor(255, 255, 255);
      graphics.setClip(0, 0, 176, 220);
      if (this.state % 4 == 0) {
         graphics.fillRect(x - 8, y, 1, 1);
         graphics.fillRect(x - 6, y - 6, 1, 1);
         graphics.fillRect(x - 6, y + 6, 1, 1);
         graphics.fillRect(x, y - 8, 1, 1);
         graphics.fillRect(x, y + 8, 1, 1);
         graphics.fillRect(x + 6, y - 6, 1, 1);
         graphics.fillRect(x + 6, y + 6, 1, 1);
         graphics.fillRect(x + 8, y, 1, 1);
      } else if (this.state % 4 == 1) {
         graphics.fillRect(x - 5, y, 1, 1);
         graphics.fillRect(x - 4, y - 4, 1, 1);
         graphics.fillRect(x - 4, y + 4, 1, 1);
         graphics.fillRect(x, y - 5, 1, 1);
         graphics.fillRect(x, y + 5, 1, 1);
         graphics.fillRect(x + 4, y - 4, 1, 1);
         graphics.fillRect(x + 4, y + 4, 1, 1);
         graphics.fillRect(x + 5, y, 1, 1);
      } else if (this.state % 4 == 2) {
         graphics.fillRect(x - 3, y, 1, 1);
         graphics.fillRect(x - 2, y - 2, 1, 1);
         graphics.fillRect(x - 2, y + 2, 1, 1);
         graphics.fillRect(x, y - 3, 1, 1);
         graphics.fillRect(x, y + 3, 1, 1);
         graphics.fillRect(x + 2, y - 2, 1, 1);
         graphics.fillRect(x + 2, y + 2, 1, 1);
         graphics.fillRect(x + 3, y, 1, 1);
      } else {
         graphics.fillRect(x - 1, y, 1, 1);
         graphics.fillRect(x, y - 1, 1, 1);
         graphics.fillRect(x, y + 1, 1, 1);
         graphics.fillRect(x + 1, y, 1, 1);
      }

   }

   /**
    * Draws the boss for the current stage from posX and posY. It also updates hitBox and, for
    * stages 1 and 5, beamWidth or openAmount.
    */
   public final void paint(Graphics graphics) {
      if (!super.hidden) {
         if (Game.stage == 1) {
            graphics.setClip(0, 0, 176, 220);
            graphics.drawImage(images[2], super.posX, super.posY, Graphics.TOP | Graphics.LEFT);
            // Damaged parts are skipped on odd hitFlag values, so they blink while the hit timer
            // runs; the piece from images[2] is always drawn.
            if (this.hitFlag == 0 || this.hitFlag % 2 == 0) {
               // Each clip-and-draw pair cuts one piece from a sheet. The clip is the piece's
               // screen rectangle, and the sheet is drawn shifted left by the piece's position in
               // it. For example, the left arm is the 16 by 13 piece 55 px into images[1].
               graphics.setClip(super.posX - 10 + this.bodyOffsetX + this.shotOffsetX, super.posY + 100 + 26 - 12, 54, 15);
               graphics.drawImage(images[1], super.posX - 10 + this.bodyOffsetX + this.shotOffsetX, super.posY + 100 + 26 - 12, Graphics.TOP | Graphics.LEFT);
               graphics.setClip(super.posX - 10 + this.bodyOffsetX + 37, super.posY + 100 + 6 + this.leftArmY, 16, 13);
               // An arm piece is skipped when its top-left corner lies beyond the view size.
               if (super.posX - 10 + this.bodyOffsetX + 37 < viewWidth && super.posY + 100 + 6 + this.leftArmY < viewHeight) {
                  graphics.drawImage(images[1], super.posX - 10 + this.bodyOffsetX + 37 - 55, super.posY + 100 + 6 + this.leftArmY, Graphics.TOP | Graphics.LEFT);
               }

               graphics.setClip(super.posX - 10 + this.bodyOffsetX + 37 + this.rightArmY, super.posY + 100 - 2 + this.bodyOffsetY, 20, 10);
               if (super.posX - 10 + this.bodyOffsetX + 37 + this.rightArmY < viewWidth && super.posY + 100 - 2 + this.bodyOffsetY < viewHeight) {
                  graphics.drawImage(images[1], super.posX - 10 + this.bodyOffsetX + 37 + this.rightArmY - 71, super.posY + 100 - 2 + this.bodyOffsetY, Graphics.TOP | Graphics.LEFT);
               }

               graphics.setClip(super.posX - 10 + this.bodyOffsetX, super.posY + 100 + this.bodyOffsetY, 68, 37);
               graphics.drawImage(images[0], super.posX - 10 + this.bodyOffsetX, super.posY + 100 + this.bodyOffsetY, Graphics.TOP | Graphics.LEFT);
               graphics.setClip(super.posX - 10 + this.bodyOffsetX, super.posY + 109 + this.bodyDropY, 62, 37);
               graphics.drawImage(images[0], super.posX - 10 + this.bodyOffsetX - 68, super.posY + 109 + this.bodyDropY, Graphics.TOP | Graphics.LEFT);
               graphics.setClip(super.posX + this.leftOffsetX, super.posY + 131, 57, 32);
               graphics.drawImage(images[0], super.posX + this.leftOffsetX - 130, super.posY + 131, Graphics.TOP | Graphics.LEFT);
            }

            graphics.setClip(0, 0, 176, 220);
            // images[3] is drawn after the blinking parts, so it stays visible and on top.
            graphics.drawImage(images[3], super.posX + 26, super.posY, Graphics.TOP | Graphics.LEFT);
            // Ticks 100 to 129 show a sparkle at the cannon and hold the length at 0. Ticks 130 to
            // 134 add 20 per paint, reaching 100 px with one paint per tick. The beam stays until
            // tick 160.
            if (this.state >= 100 && this.state < 130) {
               this.drawSparkle(graphics, super.posX - 10 + this.bodyOffsetX + this.shotOffsetX, super.posY + 100 + 26 - 12 + 6);
               this.beamWidth = 0;
            } else if (this.state >= 130 && this.state <= 160) {
               if (this.state < 135) {
                  this.beamWidth += 20;
               }

               graphics.setColor(0, 128, 255);
               // Three nested bars, 8, 6 and 4 px tall, extend leftward from the cannon, so their
               // left edge is the cannon x minus beamWidth.
               graphics.fillRect(super.posX - 10 + this.bodyOffsetX + this.shotOffsetX - this.beamWidth, super.posY + 100 + 26 - 12 + 3, this.beamWidth, 8);
               graphics.setColor(0, 233, 254);
               graphics.fillRect(super.posX - 10 + this.bodyOffsetX + this.shotOffsetX - this.beamWidth, super.posY + 100 + 26 - 12 + 3 + 1, this.beamWidth, 6);
               graphics.setColor(243, 243, 243);
               graphics.fillRect(super.posX - 10 + this.bodyOffsetX + this.shotOffsetX - this.beamWidth, super.posY + 100 + 26 - 12 + 3 + 2, this.beamWidth, 4);
            }

            // The reported attack area matches the beam's horizontal span and is cleared on every
            // other paint.
            if (this.state >= 130 && this.state <= 160) {
               this.hitBox[0] = super.posX - 10 + this.bodyOffsetX + this.shotOffsetX - this.beamWidth;
               this.hitBox[1] = super.posY + 100 + 26 - 12 + 3 + 2 - 6;
               this.hitBox[2] = this.beamWidth;
               this.hitBox[3] = 8;
            } else {
               this.hitBox[0] = 0;
               this.hitBox[1] = 0;
               this.hitBox[2] = 0;
               this.hitBox[3] = 0;
            }

         } else if (Game.stage == 3) {
            // The stage 3 second body appears only while active and blinks with hitFlag. It is
            // drawn before the base frame, so the base covers it where they overlap.
            if (super.active && (this.hitFlag == 0 || this.hitFlag % 2 == 0)) {
               graphics.setClip(0, 0, 176, 220);
               graphics.drawImage(images[1], super.posX + 18, super.posY + this.bodyY, Graphics.TOP | Graphics.LEFT);
            }

            graphics.setClip(super.posX, super.posY, 74, 47);
            graphics.drawImage(images[0], super.posX - 80, super.posY, Graphics.TOP | Graphics.LEFT);
            if (super.active) {
               graphics.setClip(0, 0, 176, 220);
               if (this.beaming) {
                  this.drawSparkle(graphics, super.posX + 18, super.posY + this.bodyY + 4);
               } else if (this.beamReady) {
                  graphics.setColor(0, 128, 255);
                  // The stage 3 beam is anchored at screen x 114 and grows leftward, whatever posX
                  // is.
                  graphics.fillRect(114 - this.beamWidth, super.posY + this.bodyY, this.beamWidth, 11);
                  graphics.setColor(0, 233, 254);
                  graphics.fillRect(114 - this.beamWidth, super.posY + this.bodyY + 1, this.beamWidth, 9);
                  graphics.setColor(243, 243, 243);
                  graphics.fillRect(114 - this.beamWidth, super.posY + this.bodyY + 2, this.beamWidth, 7);
               }
            } else if (!super.active && (this.hitFlag == 0 || this.hitFlag % 2 == 0)) {
               // While inactive, the moving part is drawn at offsetX, offsetY, the same offsets
               // segment 0 uses.
               graphics.setClip(super.posX + super.offsetX, super.posY + super.offsetY, 80, 47);
               graphics.drawImage(images[0], super.posX + super.offsetX, super.posY + super.offsetY, Graphics.TOP | Graphics.LEFT);
            }

            // While active, the attack area is the beam rectangle, even at length 0; while
            // inactive it is cleared.
            if (super.active) {
               this.hitBox[0] = 114 - this.beamWidth;
               this.hitBox[1] = super.posY + this.bodyY - 10;
               this.hitBox[2] = this.beamWidth;
               this.hitBox[3] = 11;
            } else {
               this.hitBox[0] = 0;
               this.hitBox[1] = 0;
               this.hitBox[2] = 0;
               this.hitBox[3] = 0;
            }

         } else {
            // Stages 2 and 5 are drawn entirely inside the blink test, so the whole boss blinks
            // when hit; any other stage reaching this branch draws nothing.
            if (this.hitFlag == 0 || this.hitFlag % 2 == 0) {
               if (Game.stage == 5) {
                  if (this.charging) {
                     // While flash is true, nothing is drawn and hitBox keeps its previous value.
                     if (!this.flash) {
                        graphics.setClip(0, 0, 176, 220);
                        // With chargeOffsetX 58, the body draws 58 px left of posX; before tick 30
                        // the offsets cancel and it draws at posX, posY.
                        graphics.drawImage(images[0], super.posX - this.chargeOffsetX - 2, super.posY - this.chargeOffsetY - 45, Graphics.TOP | Graphics.LEFT);
                        // openAmount follows state from 40 to 44, holds 45 from 45 to 50, then
                        // drops by one per paint, reaching 40 at tick 55 with one paint per tick.
                        if (this.state >= 40 && this.state <= 55) {
                           if (this.state < 45) {
                              this.openAmount = this.state;
                           } else if (this.state >= 45 && this.state <= 50) {
                              this.openAmount = 45;
                           } else {
                              --this.openAmount;
                           }

                           // Draws openAmount - 39 strip pieces per claw, 8 px apart; for example,
                           // 45 gives six pieces, the last 40 px below the first.
                           for (int index = 0; index <= this.openAmount - 40; ++index) {
                              graphics.setClip(super.posX - this.chargeOffsetX + 11 + 5 - 1, super.posY - this.chargeOffsetY + 25 + 8 + 2 + index * 8, 6, 16);
                              graphics.drawImage(images[1], super.posX - this.chargeOffsetX + 11 + 5 - 14 - 1, super.posY - this.chargeOffsetY + 25 + 8 + 2 + index * 8, Graphics.TOP | Graphics.LEFT);
                              graphics.setClip(super.posX - this.chargeOffsetX + 48 + 1 + 5, super.posY - this.chargeOffsetY + 25 + 8 + 2 + index * 8, 6, 16);
                              graphics.drawImage(images[1], super.posX - this.chargeOffsetX + 48 + 1 + 5 - 14, super.posY - this.chargeOffsetY + 25 + 8 + 2 + index * 8, Graphics.TOP | Graphics.LEFT);
                           }

                           // Each claw tip goes 5 px below the last strip piece, at (openAmount -
                           // 40) * 8 + 5 below the strip start.
                           graphics.setClip(super.posX - this.chargeOffsetX + 11 + 1, super.posY - this.chargeOffsetY + 25 + 8 + 2 + (this.openAmount - 40) * 8 + 5, 14, 16);
                           graphics.drawImage(images[1], super.posX - this.chargeOffsetX + 11 + 1, super.posY - this.chargeOffsetY + 25 + 8 + 2 + (this.openAmount - 40) * 8 + 5, Graphics.TOP | Graphics.LEFT);
                           graphics.setClip(super.posX - this.chargeOffsetX + 48 + 2, super.posY - this.chargeOffsetY + 25 + 8 + 2 + (this.openAmount - 40) * 8 + 5, 14, 16);
                           graphics.drawImage(images[1], super.posX - this.chargeOffsetX + 48 + 2, super.posY - this.chargeOffsetY + 25 + 8 + 2 + (this.openAmount - 40) * 8 + 5, Graphics.TOP | Graphics.LEFT);
                        } else {
                           // Outside the extension window, the closed claws use an 8 px tall clip
                           // that starts 8 px into the drawn image.
                           graphics.setClip(super.posX - this.chargeOffsetX + 11, super.posY - this.chargeOffsetY + 25 + 8, 14, 8);
                           graphics.drawImage(images[1], super.posX - this.chargeOffsetX + 11, super.posY - this.chargeOffsetY + 25, Graphics.TOP | Graphics.LEFT);
                           graphics.setClip(super.posX - this.chargeOffsetX + 48 + 1, super.posY - this.chargeOffsetY + 25 + 8, 14, 8);
                           graphics.drawImage(images[1], super.posX - this.chargeOffsetX + 48 + 1, super.posY - this.chargeOffsetY + 25, Graphics.TOP | Graphics.LEFT);
                        }

                        // Only the left claw tip counts as the attack area, 10 by 6, and only from
                        // tick 40 to 55.
                        if (this.state >= 40 && this.state <= 55) {
                           this.hitBox[0] = super.posX - this.chargeOffsetX + 11 + 1;
                           this.hitBox[1] = super.posY - this.chargeOffsetY + 25 + 8 + 2 + (this.openAmount - 40) * 8 + 5;
                           this.hitBox[2] = 10;
                           this.hitBox[3] = 6;
                        } else {
                           this.hitBox[0] = 0;
                           this.hitBox[1] = 0;
                           this.hitBox[2] = 0;
                           this.hitBox[3] = 0;
                        }
                     }
                  } else {
                     // Idle and raised modes draw the body at posX, posY with both claws closed
                     // and leave hitBox untouched.
                     graphics.setClip(0, 0, 176, 220);
                     graphics.drawImage(images[0], super.posX, super.posY, Graphics.TOP | Graphics.LEFT);
                     graphics.setClip(super.posX + 13, super.posY + 78, 14, 8);
                     graphics.drawImage(images[1], super.posX + 13, super.posY + 70, Graphics.TOP | Graphics.LEFT);
                     graphics.setClip(super.posX + 51, super.posY + 78, 14, 8);
                     graphics.drawImage(images[1], super.posX + 51, super.posY + 70, Graphics.TOP | Graphics.LEFT);
                  }

                  // In raised mode, a sparkle marks the firing point until the volley on tick 30.
                  if (this.raised && this.state < 30) {
                     this.drawSparkle(graphics, super.posX + 38, super.posY + 24);
                     return;
                  }
               } else if (Game.stage == 2) {
                  // Stage 2: the upper body clip moves with armY, and the two arm pieces slide
                  // with armLeftX and armRightX. The base frame is drawn last, over them.
                  graphics.setClip(super.posX, super.posY + this.armY, 49, 40);
                  graphics.drawImage(images[0], super.posX - 53, super.posY + this.armY, Graphics.TOP | Graphics.LEFT);
                  graphics.setClip(super.posX + this.armLeftX, super.posY + 9, 16, 14);
                  graphics.drawImage(images[1], super.posX + this.armLeftX - 13, super.posY + 9, Graphics.TOP | Graphics.LEFT);
                  graphics.setClip(super.posX + this.armRightX, super.posY + 20, 13, 14);
                  graphics.drawImage(images[1], super.posX + this.armRightX, super.posY + 20, Graphics.TOP | Graphics.LEFT);
                  graphics.setClip(super.posX, super.posY, 53, 40);
                  graphics.drawImage(images[0], super.posX, super.posY, Graphics.TOP | Graphics.LEFT);
               }
            }

         }
      }
   }
}

/*
 * Keeps up to fifteen short-lived floating effects over actors, such as damage numbers, bonus and
 * gold texts, item names and small sprites, in a fixed ring of slots. Each add method turns an
 * actor's fixed-point position into world pixels and writes one slot at nextSlot with frame 0, a
 * value and a type code. Most of the add methods also store the actor in target. renderSlots,
 * reached through render, walks the ring, draws each live slot by its type code in screen space
 * using the camera, and ages it one frame until it frees after frame 6. The drawHit, drawPuff,
 * drawBurst and drawTuMoHit helpers split those seven frames into bands, and the three box methods
 * outline an actor's boxes in solid colours.
 */
package game;

import app.effects.BitmapFont;
import app.effects.RandomSource;
import app.effects.ScreenEffects;
import app.effects.TextPager;

public class EffectManager {
   // Each slot: {x, y, frame, value, effect type, active flag}
   int[][] slots;
   int counter;
   int tick;
   /**
    * This is the ring position the next add tries. If that slot is still live, the add is dropped
    * and nextSlot stays put, so every later add is dropped too until that one slot expires.
    */
   int nextSlot = 0;
   private int drawMode;
   /**
    * This is the last actor passed to a setting add method. renderSlots draws nothing while it is
    * null, and types 4 and 6 are placed at this actor's current position rather than at the slot's
    * stored one.
    */
   Actor target;
   /**
    * Indexed by frame 0 to 6: frames 0 to 2 add no lift, frames 3 and 4 lift 25 pixels, and frames
    * 5 and 6 lift 50.
    */
   int[] offsetY = new int[]{0, 0, 0, 25, 25, 50, 50};
   int[] offsetYAlt = new int[]{0, 0, 0, 245, 25, 50, 50};
   int[] heightOffsets = new int[]{0, 0, 21, 21, 23, 20, 20, 20};
   /**
    * Indexed by frame, this raises a text about 7 or 8 pixels per pass and reaches 45 at frame 6.
    * The eighth entry is never read, because a slot frees before frame 7 is drawn.
    */
   int[] riseOffsets = new int[]{0, 7, 15, 22, 30, 37, 45, 45};

   public EffectManager() {
      this.drawMode = -1;
      this.counter = 0;
      this.tick = 0;
      this.drawMode = -1;
      // Java zero-fills the new rows, so every slot starts free.
      this.slots = new int[15][6];
   }

   /**
    * Frames 0 to 2 draw the value with the larger digit strip uiImages[29]. Later frames switch to
    * the smaller strip uiImages[30] and place copies at (x+offset, y-offset) and 20 right, 27 up,
    * then 25 right, 25 up. In case 1, offset is offsetY[frame], so at frame 3 the base copy sits
    * 25 right and 25 up.
    */
   private void drawPuff(int frame, int value, int x, int y, int offset) {
      if(frame < 3) {
         ScreenEffects.drawNumberCompact(GameView.graphics, UiManager.uiImages[29], value, x + offset, y - offset, 56, 47, 3, -1);
      } else if(frame < 5) {
         ScreenEffects.drawNumberCompact(GameView.graphics, UiManager.uiImages[30], value, x + offset, y - offset, 43, 37, 3, -1);
         ScreenEffects.drawNumberCompact(GameView.graphics, UiManager.uiImages[30], value, x + offset, y - offset, 43, 37, 3, -1);
         ScreenEffects.drawNumberCompact(GameView.graphics, UiManager.uiImages[30], value, x + offset, y - offset, 43, 37, 3, -1);
         ScreenEffects.drawNumberCompact(GameView.graphics, UiManager.uiImages[30], value, x + 20 + offset, y - 27 - offset, 43, 37, 3, -1);
         ScreenEffects.drawNumberCompact(GameView.graphics, UiManager.uiImages[30], value, x + 20 + offset, y - 27 - offset, 43, 37, 3, -1);
         ScreenEffects.drawNumberCompact(GameView.graphics, UiManager.uiImages[30], value, x + 20 + offset, y - 27 - offset, 43, 37, 3, -1);
      } else if(frame < 6) {
         ScreenEffects.drawNumberCompact(GameView.graphics, UiManager.uiImages[30], value, x + offset, y - offset, 43, 37, 3, -1);
         ScreenEffects.drawNumberCompact(GameView.graphics, UiManager.uiImages[30], value, x + 25 + offset, y - 25 - offset, 43, 37, 3, -1);
      } else {
         ScreenEffects.drawNumberCompact(GameView.graphics, UiManager.uiImages[30], value, x + 25 + offset, y - 25 - offset, 43, 37, 3, -1);
      }

   }

   /**
    * Each frame draws one 157 by 245 cell of the sheet uiImages[84] behind the digits. Because
    * renderSlots passes offsetY[frame] as offset, the sheet moves right and up together as the
    * frames advance.
    */
   private void drawBurst(int frame, int value, int x, int y, int offset) {
      if(this.target.flags[0]) {
         ;
      }

      if(frame < 3) {
         // The source column is 157*frame, so frame 2 reads from column 314. The sheet is drawn 50
         // left of x and 230 plus the lift above y.
         ScreenEffects.drawSpriteShifted(GameView.graphics, UiManager.uiImages[84], x - 50 + offset, y - 230 - this.offsetY[frame], 157, 245, 157 * frame, 0);
         ScreenEffects.drawNumberCompact(GameView.graphics, UiManager.uiImages[85], value, x + offset, y - offset, 77, 47, 3, -1);
      } else if(frame < 5) {
         ScreenEffects.drawSpriteShifted(GameView.graphics, UiManager.uiImages[84], x - 50 + offset, y - 230 - this.offsetY[frame], 157, 245, 157 * frame, 0);
         ScreenEffects.drawNumberCompact(GameView.graphics, UiManager.uiImages[86], value, x + offset, y - offset, 56, 36, 3, 28);
         ScreenEffects.drawNumberCompact(GameView.graphics, UiManager.uiImages[86], value, x + offset, y - offset, 56, 36, 3, 28);
         ScreenEffects.drawNumberCompact(GameView.graphics, UiManager.uiImages[86], value, x + offset, y - offset, 56, 36, 3, -1);
         ScreenEffects.drawNumberCompact(GameView.graphics, UiManager.uiImages[86], value, x + 20 + offset, y - 27 - offset, 56, 36, 3, 28);
         ScreenEffects.drawNumberCompact(GameView.graphics, UiManager.uiImages[86], value, x + 20 + offset, y - 27 - offset, 56, 36, 3, 28);
         ScreenEffects.drawNumberCompact(GameView.graphics, UiManager.uiImages[86], value, x + 20 + offset, y - 27 - offset, 56, 36, 3, 28);
      } else if(frame < 6) {
         ScreenEffects.drawSpriteShifted(GameView.graphics, UiManager.uiImages[84], x - 50 + offset, y - 230 - this.offsetY[frame], 157, 245, 157 * frame, 0);
         ScreenEffects.drawNumberCompact(GameView.graphics, UiManager.uiImages[86], value, x + offset, y - offset, 56, 36, 3, 28);
         ScreenEffects.drawNumberCompact(GameView.graphics, UiManager.uiImages[86], value, x + 25 + offset, y - 25 - offset, 56, 36, 3, 28);
      } else {
         ScreenEffects.drawSpriteShifted(GameView.graphics, UiManager.uiImages[84], x - 50 + offset, y - 230 - this.offsetY[frame], 157, 245, 157 * frame, 0);
         ScreenEffects.drawNumberCompact(GameView.graphics, UiManager.uiImages[86], value, x + 25 + offset, y - 25 - offset, 56, 36, 3, 28);
      }

   }

   private void updateView(Actor actor) {
      if(this.drawMode >= 0) {
         int screenX = (actor.posX >> 8) - GameView.cameraX;
         int screenY = (actor.posY >> 8) + actor.stateBoxTop - GameView.cameraY;
      }
   }

   /**
    * This follows the same band layout as drawPuff but uses drawNumber with the strips
    * uiImages[27] and uiImages[28]. The last argument changes between 32, 28 and 20 across the
    * bands.
    */
   private void drawHit(int frame, int value, int x, int y, int offset) {
      if(frame < 3) {
         // offsetY is 0 for frames 0 to 2, so this first band is drawn at y itself.
         ScreenEffects.drawNumber(GameView.graphics, UiManager.uiImages[27], value, x + offset, y - this.offsetY[frame], 43, 34, 3, -1, 32);
      } else if(frame < 5) {
         ScreenEffects.drawNumber(GameView.graphics, UiManager.uiImages[28], value, x + offset, y - offset, 28, 23, 3, -1, 20);
         ScreenEffects.drawNumber(GameView.graphics, UiManager.uiImages[28], value, x + offset, y - offset, 28, 23, 3, -1, 20);
         ScreenEffects.drawNumber(GameView.graphics, UiManager.uiImages[28], value, x + offset, y - offset, 28, 23, 3, -1, 20);
         ScreenEffects.drawNumber(GameView.graphics, UiManager.uiImages[28], value, x + 20 + offset, y - 27 - offset, 28, 23, 3, -1, 20);
         ScreenEffects.drawNumber(GameView.graphics, UiManager.uiImages[28], value, x + 20 + offset, y - 27 - offset, 28, 23, 3, -1, 20);
         ScreenEffects.drawNumber(GameView.graphics, UiManager.uiImages[28], value, x + 20 + offset, y - 27 - offset, 28, 23, 3, -1, 20);
      } else if(frame < 6) {
         ScreenEffects.drawNumber(GameView.graphics, UiManager.uiImages[28], value, x + offset, y - offset, 28, 23, 3, -1, 28);
         ScreenEffects.drawNumber(GameView.graphics, UiManager.uiImages[28], value, x + 25 + offset, y - 25 - offset, 28, 23, 3, -1, 20);
      } else {
         ScreenEffects.drawNumber(GameView.graphics, UiManager.uiImages[28], value, x + 25 + offset, y - 25 - offset, 28, 23, 3, -1, 20);
      }

   }

   /**
    * This has the same layout and timing as drawHit, using the sprite set shown while the player
    * is type 35.
    */
   private void drawTuMoHit(int frame, int value, int x, int y, int offset) {
      if(frame < 3) {
         ScreenEffects.drawNumber(GameView.graphics, UiManager.uiImages[87], value, x + offset, y - this.offsetY[frame], 43, 34, 3, -1, 32);
      } else if(frame < 5) {
         ScreenEffects.drawNumber(GameView.graphics, UiManager.uiImages[88], value, x + offset, y - offset, 28, 23, 3, -1, 20);
         ScreenEffects.drawNumber(GameView.graphics, UiManager.uiImages[88], value, x + offset, y - offset, 28, 23, 3, -1, 20);
         ScreenEffects.drawNumber(GameView.graphics, UiManager.uiImages[88], value, x + offset, y - offset, 28, 23, 3, -1, 20);
         ScreenEffects.drawNumber(GameView.graphics, UiManager.uiImages[88], value, x + 20 + offset, y - 27 - offset, 28, 23, 3, -1, 20);
         ScreenEffects.drawNumber(GameView.graphics, UiManager.uiImages[88], value, x + 20 + offset, y - 27 - offset, 28, 23, 3, -1, 20);
         ScreenEffects.drawNumber(GameView.graphics, UiManager.uiImages[88], value, x + 20 + offset, y - 27 - offset, 28, 23, 3, -1, 20);
      } else if(frame < 6) {
         ScreenEffects.drawNumber(GameView.graphics, UiManager.uiImages[88], value, x + offset, y - offset, 28, 23, 3, -1, 28);
         ScreenEffects.drawNumber(GameView.graphics, UiManager.uiImages[88], value, x + 25 + offset, y - 25 - offset, 28, 23, 3, -1, 20);
      } else {
         ScreenEffects.drawNumber(GameView.graphics, UiManager.uiImages[88], value, x + 25 + offset, y - 25 - offset, 28, 23, 3, -1, 20);
      }

   }

   /**
    * This frees every slot and restarts the ring at 0. Frames are left as they are, which is
    * harmless because every add method writes frame 0 before it marks a slot live.
    */
   void clearSlots() {
      for(int index = 0; index < this.slots.length; ++index) {
         this.slots[index][5] = 0;
         this.nextSlot = 0;
      }

   }

   void setDrawMode(int mode) {
      this.drawMode = mode;
   }

   /**
    * getHitBox(true) yields left, top, right and bottom offsets from (x, y), and they are outlined
    * in green (0x00FF00).
    */
   void drawHitBox(int x, int y, Actor actor) {
      int[] box = actor.getHitBox(true);
      // The clip is reset to the full 640 by 384 area so that a clip left by earlier drawing does
      // not cut the outline.
      GameView.graphics.setClip(0, 0, 640, 384);
      GameView.graphics.setColor(65280);
      // Width is right minus left. For example, box {-10, -40, 10, 0} at x=100, y=200 draws a 20
      // by 40 rectangle from (90, 160).
      GameView.graphics.drawRect(x + box[0], y + box[1], -box[0] + box[2], -box[1] + box[3]);
   }

   /**
    * Each call ages every live slot by one frame, so an effect stays on screen for seven calls.
    * Calling render more than once per displayed frame shortens effects to match.
    */
   void render(Actor actor) {
      this.updateView(actor);
      this.renderSlots();
   }

   /**
    * Type 4 text reads its colour and bonus from GameData at draw time, using this value.
    */
   void addBonusEffect(Actor actor, int value) {
      addEffect(actor, value, 4);
   }

   /**
    * The actor is stored in target before the slot is checked, so a dropped add still changes
    * where types 4 and 6 are drawn and the horizontal shift of every slot.
    */
   private void addEffect(Actor actor, int value, int type) {
      this.target = actor;
      // The ring wraps lazily. nextSlot may equal the length after the last add and is folded back
      // to 0 only by the next add.
      if(this.nextSlot >= this.slots.length) {
         this.nextSlot = 0;
      }

      // The position is the horizontal centre of the hit box, 20 above its top offset. For
      // example, posX 25600 (pixel 100) and a box from -10 to 30 give x = 100 + 20/2 = 110.
      int x = (actor.posX >> 8) + (actor.getHitBox(false)[0] + actor.getHitBox(false)[2]) / 2;
      int y = (actor.posY >> 8) + actor.hitBoxOffsets[1] - 20;
      // A live slot is never overwritten. The new effect is lost instead.
      if(this.slots[this.nextSlot][5] == 0) {
         this.slots[this.nextSlot][0] = x;
         this.slots[this.nextSlot][1] = y;
         this.slots[this.nextSlot][2] = 0;
         this.slots[this.nextSlot][3] = value;
         this.slots[this.nextSlot][4] = type;
         this.slots[this.nextSlot][5] = 1;
         ++this.nextSlot;
      }

   }

   /**
    * This spreads numbers so repeated hits do not stack exactly. It also adds the actor's height,
    * so airborne actors show numbers higher by posZ >> 8.
    */
   void addScatterEffect(Actor actor, int value, boolean critical) {
      this.target = actor;
      if(this.nextSlot >= this.slots.length) {
         this.nextSlot = 0;
      }

      int x = actor.posX >> 8;
      // The posX and posY fields carry 8 fraction bits, so >> 8 gives whole pixels. For example,
      // 25600 >> 8 = 100. posZ, the height, is scaled the same way.
      int y = (actor.posY >> 8) + actor.hitBoxOffsets[1] + (actor.posZ >> 8) - 30;
      if(this.slots[this.nextSlot][5] == 0) {
         // Each scatter step moves the number 10 pixels sideways and 10 pixels up, in either
         // direction. For example, scatter -2 gives x-20 and y-20, so a larger spread also rises
         // higher.
         int scatter = RandomSource.randomSigned(5);
         this.slots[this.nextSlot][0] = x + scatter * 10;
         this.slots[this.nextSlot][1] = y - Math.abs(scatter) * 10;
         this.slots[this.nextSlot][2] = 0;
         this.slots[this.nextSlot][3] = value;
         byte type;
         // Critical always gives type 1. Otherwise an active actor gets type 8 and an inactive one
         // gets type 0.
         if(actor.active) {
            if(critical) {
               type = 1;
            } else {
               type = 8;
            }
         } else if(critical) {
            type = 1;
         } else {
            type = 0;
         }

         this.slots[this.nextSlot][4] = type;
         this.slots[this.nextSlot][5] = 1;
         ++this.nextSlot;
      }

   }

   /**
    * Slots are aged only when target is set. While target is null, live slots keep their frame and
    * stay occupied.
    */
   void renderSlots() {
      // Every live slot is drawn and advanced on each pass, also after the ring has wrapped to
      // slot 0. Every slot read below needs target set, and only the add methods other than
      // addGlowEffect set it.
         if(this.target != null) {
            int index = 0;

            while(index < this.slots.length) {
               if(this.slots[index][5] == 1) {
                  int type = this.slots[index][4];
                  int frame = this.slots[index][2];
                  int value = this.slots[index][3];
                  int baseX = this.slots[index][0];
                  // This shift comes from the current target's flags[0] for every slot, not from
                  // the actor that created the slot: 10 pixels when the flag is set, 20 otherwise.
                  int x = baseX + (this.target.flags[0]?10:20) - GameView.cameraX;
                  int y = this.slots[index][1] - GameView.cameraY;
                  switch(type) {
                  case 0:
                     // While the player is type 35 the other sprite set is used (87/88 instead of
                     // 27/28), and the numbers are drawn 20 lower.
                     if(GameView.actors[GameView.activeActor].type != 35) {
                        this.drawHit(frame, value, x, y, 0);
                     } else {
                        this.drawTuMoHit(frame, value, x, y + 20, 0);
                     }
                     break;
                  case 1:
                     if(GameView.actors[GameView.activeActor].type != 35) {
                        this.drawHit(frame, value, x, y + 30, 0);
                        this.drawPuff(frame, value, x, y, this.offsetY[frame]);
                     } else {
                        this.drawTuMoHit(frame, value, x, y + 20, 0);
                        this.drawBurst(frame, value, x, y + 20, this.offsetY[frame]);
                     }
                     break;
                  case 2:
                     // Types 2 and 3 differ only in the digit image, and both use heightOffsets,
                     // which jumps by about 21 pixels at frame 2 and then stays nearly flat.
                     ScreenEffects.drawNumberCompact(GameView.graphics, GameView.digitImages[3], value, x, y - 15 - this.heightOffsets[frame], 13, 15, 2, -1);
                     break;
                  case 3:
                     ScreenEffects.drawNumberCompact(GameView.graphics, GameView.digitImages[4], value, x, y - 15 - this.heightOffsets[frame], 13, 15, 2, -1);
                     break;
                  case 4:
                     // The four branches share the same text and position. They differ in drawing
                     // call and colour: plain text when the value is not a bonus item, outlined
                     // text for a primary or secondary bonus, and plain text in another colour for
                     // a bonus item with neither.
                     if(!GameData.isBonusItem(value)) {
                        ScreenEffects.drawText(GameView.graphics, (new StringBuilder(String.valueOf(ResourceTables.messages[134]))).append(GameData.bonusValue(value)).toString(), 16776960, (this.target.posX >> 8) + (this.target.getHitBox(false)[0] + this.target.getHitBox(false)[2]) / 2 - GameView.cameraX, (this.target.posY >> 8) + this.target.hitBoxOffsets[1] - GameView.cameraY - this.riseOffsets[frame], 33);
                     } else if(GameData.primaryBonus(value) > 0) {
                        TextPager.drawOutlined(GameView.graphics, (new StringBuilder(String.valueOf(ResourceTables.messages[134]))).append(GameData.bonusValue(value)).toString(), (this.target.posX >> 8) + (this.target.getHitBox(false)[0] + this.target.getHitBox(false)[2]) / 2 - GameView.cameraX, (this.target.posY >> 8) + this.target.hitBoxOffsets[1] - GameView.cameraY - this.riseOffsets[frame], 16670045, 16777215, 0);
                     } else if(GameData.secondaryBonus(value) > 0) {
                        TextPager.drawOutlined(GameView.graphics, (new StringBuilder(String.valueOf(ResourceTables.messages[134]))).append(GameData.bonusValue(value)).toString(), (this.target.posX >> 8) + (this.target.getHitBox(false)[0] + this.target.getHitBox(false)[2]) / 2 - GameView.cameraX, (this.target.posY >> 8) + this.target.hitBoxOffsets[1] - GameView.cameraY - this.riseOffsets[frame], 6133503, 16777215, 0);
                     } else {
                        ScreenEffects.drawText(GameView.graphics, (new StringBuilder(String.valueOf(ResourceTables.messages[134]))).append(GameData.bonusValue(value)).toString(), 15597476, (this.target.posX >> 8) + (this.target.getHitBox(false)[0] + this.target.getHitBox(false)[2]) / 2 - GameView.cameraX, (this.target.posY >> 8) + this.target.hitBoxOffsets[1] - GameView.cameraY - this.riseOffsets[frame], 33);
                     }
                     break;
                  case 5:
                  default:
                     break;
                  case 6:
                     // The text is messages[134], then the raw value, then a fixed suffix,
                     // outlined in black at the target's hit-box centre and rising by riseOffsets.
                     TextPager.drawOutlined(GameView.graphics, (new StringBuilder(String.valueOf(ResourceTables.messages[134]))).append(value).append("金币").toString(), (this.target.posX >> 8) + (this.target.getHitBox(false)[0] + this.target.getHitBox(false)[2]) / 2 - GameView.cameraX, (this.target.posY >> 8) + this.target.hitBoxOffsets[1] - GameView.cameraY - this.riseOffsets[frame], 15258666, 0, 0);
                     break;
                  case 7:
                     if(GameData.hasName(value)) {
                        String name = GameData.getItemName(value);
                        ScreenEffects.drawText(GameView.graphics, name, 10485922, x, y - this.riseOffsets[frame], 33);
                     } else if(GameData.isBonusItem(value)) {
                        // Because + binds before >>, this is (width + 16) / 2, where the 16 is
                        // room for the icon. For example, a 40-pixel text gives halfWidth 28, so
                        // the icon starts at x-28 and the text at x-12, centring the pair on x.
                        int halfWidth = BitmapFont.stringWidth((new StringBuilder(String.valueOf(ResourceTables.messages[92]))).append(GameData.bonusValue(value)).toString()) + 16 >> 1;
                        if(GameData.primaryBonus(value) > 0) {
                           // The icon is a 16 by 16 cell sitting 16 pixels above the text
                           // baseline. Column 112 is used for a primary bonus and column 80 for a
                           // secondary one.
                           ScreenEffects.drawSpriteShifted(GameView.graphics, UiManager.uiImages[65], x - halfWidth, y - this.riseOffsets[frame] - 16, 16, 16, 112, 0);
                           TextPager.drawOutlined(GameView.graphics, (new StringBuilder(String.valueOf(ResourceTables.messages[92]))).append(GameData.bonusValue(value)).toString(), x - halfWidth + 16, y - this.riseOffsets[frame], 16717334, 16777215, 0);
                        } else if(GameData.secondaryBonus(value) > 0) {
                           ScreenEffects.drawSpriteShifted(GameView.graphics, UiManager.uiImages[65], x - halfWidth, y - this.riseOffsets[frame] - 16, 16, 16, 80, 0);
                           TextPager.drawOutlined(GameView.graphics, (new StringBuilder(String.valueOf(ResourceTables.messages[92]))).append(GameData.bonusValue(value)).toString(), x - halfWidth + 16, y - this.riseOffsets[frame], 6133503, 16777215, 0);
                        }
                     }
                     break;
                  case 8:
                     // Type 8 is the single-band form of a hit number. It uses drawNumber with 2
                     // instead of 3, lifted by offsetY, and switches to strip 87 while the player
                     // is type 35.
                     if(GameView.actors[GameView.activeActor].type != 35) {
                        ScreenEffects.drawNumber(GameView.graphics, UiManager.uiImages[27], value, x + 0, y - this.offsetY[frame], 43, 34, 2, -1, 32);
                     } else {
                        ScreenEffects.drawNumber(GameView.graphics, UiManager.uiImages[87], value, x + 0, y - this.offsetY[frame], 43, 34, 2, -1, 32);
                     }
                     break;
                  case 9:
                     // Types 9 and 10 draw a whole sprite that rises by riseOffsets, and they
                     // ignore the slot value.
                     ScreenEffects.drawSprite(GameView.graphics, UiManager.uiImages[24], x, y - this.riseOffsets[frame]);
                     break;
                  case 10:
                     ScreenEffects.drawSprite(GameView.graphics, UiManager.uiImages[22], x, y - this.riseOffsets[frame]);
                  }

                  // Each slot is aged after drawing, so frame 6 is the last one shown. The slot
                  // then frees with its frame back at 0.
                  ++this.slots[index][2];
                  if(this.slots[index][2] >= 7) {
                     this.slots[index][2] = 0;
                     this.slots[index][5] = 0;
                  }
               }

               ++index;
            }
         }
   }

   /**
    * Same outline as drawHitBox, but for getCollisionBox(true) and in blue (0x0000FF).
    */
   void drawCollisionBox(int x, int y, Actor actor) {
      int[] box = actor.getCollisionBox(true);
      GameView.graphics.setClip(0, 0, 640, 384);
      GameView.graphics.setColor(255);
      GameView.graphics.drawRect(x + box[0], y + box[1], -box[0] + box[2], -box[1] + box[3]);
   }

   /**
    * This writes type 5, which renderSlots draws nothing for, so the slot only fills the ring for
    * seven passes. Unlike the other adds, it leaves target unchanged.
    */
   void addGlowEffect(Actor actor, int value) {
      if(this.nextSlot >= this.slots.length) {
         this.nextSlot = 0;
      }

      int x = (actor.posX >> 8) + (actor.getHitBox(false)[0] + actor.getHitBox(false)[2]) / 2;
      int y = (actor.posY >> 8) + actor.hitBoxOffsets[1] - 20;
      if(this.slots[this.nextSlot][5] == 0) {
         this.slots[this.nextSlot][0] = x;
         this.slots[this.nextSlot][1] = y;
         this.slots[this.nextSlot][2] = 0;
         this.slots[this.nextSlot][3] = value;
         this.slots[this.nextSlot][4] = 5;
         this.slots[this.nextSlot][5] = 1;
         ++this.nextSlot;
      }

   }

   /**
    * Same outline again for getHurtBox(), in red (0xFF0000).
    */
   void drawHurtBox(int x, int y, Actor actor) {
      int[] box = actor.getHurtBox();
      GameView.graphics.setClip(0, 0, 640, 384);
      GameView.graphics.setColor(16711680);
      GameView.graphics.drawRect(x + box[0], y + box[1], -box[0] + box[2], -box[1] + box[3]);
   }

   /**
    * The anchor has no -20 lift, unlike addEffect. Type 6 ignores the stored position and redraws
    * at the target's current hit-box centre.
    */
   void addGoldEffect(Actor actor, int value) {
      this.target = actor;
      if(this.nextSlot >= this.slots.length) {
         this.nextSlot = 0;
      }

      int x = (actor.posX >> 8) + (actor.getHitBox(false)[0] + actor.getHitBox(false)[2]) / 2;
      int y = (actor.posY >> 8) + actor.hitBoxOffsets[1];
      if(this.slots[this.nextSlot][5] == 0) {
         this.slots[this.nextSlot][0] = x;
         this.slots[this.nextSlot][1] = y;
         this.slots[this.nextSlot][2] = 0;
         this.slots[this.nextSlot][3] = value;
         this.slots[this.nextSlot][4] = 6;
         this.slots[this.nextSlot][5] = 1;
         ++this.nextSlot;
      }

   }

   /**
    * The caller picks the type code. The anchor is 65 left of posX and 50 above the box top, and
    * the value is fixed at 0.
    */
   void addTextEffect(Actor actor, int type) {
      this.target = actor;
      if(this.nextSlot >= this.slots.length) {
         this.nextSlot = 0;
      }

      int x = (actor.posX >> 8) - 65;
      int y = (actor.posY >> 8) + actor.hitBoxOffsets[1] - 50;
      if(this.slots[this.nextSlot][5] == 0) {
         this.slots[this.nextSlot][0] = x;
         this.slots[this.nextSlot][1] = y;
         this.slots[this.nextSlot][2] = 0;
         this.slots[this.nextSlot][3] = 0;
         this.slots[this.nextSlot][4] = type;
         this.slots[this.nextSlot][5] = 1;
         ++this.nextSlot;
      }

   }

   /**
    * Type 7 shows the picked-up item's name, or its bonus icon, rising from the actor's hurt-box
    * centre.
    */
   void addItemEffect(Actor actor, int itemId) {
      // The item id goes into the value field, where type 7 looks up a name or bonus through
      // GameData at draw time.
      addEffect(actor, itemId, 7);
   }
}

package game;

import android.RXZS_MM.Demo;
import app.effects.ResourceReader;
import app.effects.ScreenEffects;
import app.effects.TextPager;
import app.effects.TileMap;

/**
 * Script execution and story commands.
 */
public final class ScriptRunner {

    // -- Script engine instance state --
    int startTick;
    int actorCount;
    int scriptOffset;
    int eventOffset;
    int headerOffset;
    int dateOffset;
    int tableOffset;
    int index;
    int dateLength;

    /**
     * pendingScene has meaning only while scenePending is true.
     */
    int pendingScene = 0;
    boolean scenePending = false;
    int[] actorSlots = new int[6];
    int[] effectSlots = new int[6];

    /**
     * Takes the first slot from the given one whose flags[3] is clear, recursing one slot per
     * step, and reuses that Actor through reset(). Returns -1 when every slot below actorCount is
     * taken. x and y are stored as passed, without the << 8 shift that spawnActor applies.
     */
    private int  spawnFlash(int slot, int id, int dir, boolean flag, int x, int y, int layer) {
        if (slot < this.actorCount) {
            if (GameState.actors[slot].flags[3] == true) {
                slot = spawnFlash(slot + 1, id, dir, flag, x, y, layer);
            } else {
                GameState.actors[slot].reset();
                GameState.actors[slot].flags[0] = flag;
                GameState.actors[slot].flags[1] = false;
                GameState.actors[slot].flags[2] = true;
                GameState.actors[slot].flags[3] = true;
                GameState.actors[slot].posX = x;
                GameState.actors[slot].posY = y;
                GameState.actors[slot].layer = layer;
                GameState.actors[slot].setAction(id, dir);
                ArrayUtil.log("NewFlash() ID=(" + slot + ") type=" + id + " state=" + dir + "-----Began=" + this.startTick);
            }
        } else {
            ArrayUtil.log("Err:NewFlash() out of creat ID=(" + slot + ")Actor! so All Actor useing.");
            slot = -1;
        }
        return slot;
    }

    /**
     * A column 5 below 0 moves actor column 1 to pixel (column 2, column 3). Otherwise the actor
     * takes the position of actor column 5. A column 4 above 0 makes the camera follow it. The row
     * completes at once.
     */
    private void runScriptEvent(int idx) {
        if (GameState.script[idx][5] < 0) {
            this.moveActor(GameState.script[idx][1], GameState.script[idx][2], GameState.script[idx][3]);
        } else {
            this.copyActorPosition(GameState.script[idx][1], GameState.script[idx][5]);
        }
        if (GameState.script[idx][4] > 0) {
            SpriteCamera.followSprite(true, GameState.actors[GameState.script[idx][1]]);
        }
        GameState.script[idx][7] = 99;
    }

    /**
     * Spawns action 1 with direction focus at the template actor's position, 42 pixels higher, in
     * layer 200. Returns -1 when either index is negative or no slot is free.
     */
    int  spawnActorAtActor(int templateIdx, int focus) {
        int i = -1;
        if (templateIdx >= 0 && focus >= 0) {
            Actor actor = GameState.actors[templateIdx];
            i = this.spawnActorAt(1, focus, false, actor.posX >> 8, (actor.posY >> 8) - 42);
        }
        return i;
    }

    /**
     * Uses the same slot search as spawnFlash, but the slot gets a new Actor and EffectManager and
     * keeps only the old id, so actors[slot] must be non-null. flags[3] marks the slot as taken. x
     * and y are pixels turned into fixed point with 8 fraction bits, for example 100 becomes
     * 25600.
     */
    int  spawnActor(int slot, int id, int dir, boolean flag, int x, int y, int layer) {
        if (slot < this.actorCount) {
            if (GameState.actors[slot].flags[3] == true) {
                slot = this.spawnActor(slot + 1, id, dir, flag, x, y, layer);
            } else {
                int i4 = GameState.actors[slot].id;
                GameState.actors[slot] = new Actor();
                GameState.actors[slot].renderer = new EffectManager();
                GameState.actors[slot].id = i4;
                GameState.actors[slot].myId = i4;
                GameState.actors[slot].flags[0] = flag;
                GameState.actors[slot].flags[1] = false;
                GameState.actors[slot].flags[2] = true;
                GameState.actors[slot].flags[3] = true;
                GameState.actors[slot].posX = x << 8;
                GameState.actors[slot].posY = y << 8;
                GameState.actors[slot].locked = false;
                GameState.actors[slot].layer = layer;
                GameState.actors[slot].setAction(id, dir);
                ArrayUtil.log("creat ID=(" + slot + ")Actor-----Began=" + this.startTick);
            }
        } else {
            ArrayUtil.log("out of creat ID=(" + slot + ")Actor! so All Actor useing.");
            slot = -1;
        }
        return slot;
    }

    /**
     * The slot search always starts at startTick.
     */
    int  spawnActorAtScene(int idx, int sceneId, boolean flag, int x, int y, int layer) {
        return ScriptRunner.this.spawnActor(ScriptRunner.this.startTick, idx, sceneId, flag, x, y, layer);
    }

    void  clearScript() {
        GameState.script = null;
        GameState.scriptPos = 0;
        GameState.scriptRunning = false;
        GameState.scriptSuspended = false;
        GameState.controlEnabled = true;
        System.gc();
    }

    /**
     * Negative ids are ignored. The scene starts only when resumeScene runs.
     */
    void queueScene(int sceneId) {
        if (sceneId >= 0) {
            scenePending = true;
            pendingScene = sceneId;
        }
    }

    void moveActor(int focus, int id, int dir) {
        if (GameState.actors[focus] != null) {
            if (GameState.actors[focus].flags[3]) {
                GameState.actors[focus].posX = id << 8;
                GameState.actors[focus].posY = dir << 8;
            }
        }
    }

    /**
     * speedX is taken as is, while targetX is converted from pixels. scriptLine ties the actor to
     * the row that launched it. launchActorAlt does the same for Y.
     */
    void launchActor(int templateIdx, int sceneId, int focus, int x, int dir) {
        if (GameState.actors[templateIdx] != null) {
            if (GameState.actors[templateIdx].flags[3]) {
                GameState.scriptRunning = true;
                GameState.actors[templateIdx].setState(dir, true);
                GameState.actors[templateIdx].speedX = sceneId;
                GameState.actors[templateIdx].targetX = x << 8;
                GameState.actors[templateIdx].scriptLine = focus;
            }
        }
    }

    /**
     * A negative dir sets state sceneId. Otherwise it sets action dir with direction sceneId.
     */
    void updateActor(int idx, int sceneId, boolean flag, int dir, int focus) {
        if (GameState.actors[idx] != null) {
            if (GameState.actors[idx].flags[3]) {
                if (dir < 0) {
                    GameState.actors[idx].setState(sceneId, true);
                } else {
                    GameState.actors[idx].setAction(dir, sceneId);
                }
                if (flag) {
                    GameState.actors[idx].setLoop(false);
                }
                GameState.actors[idx].scriptLine = focus;
            }
        }
    }

    void setActorActive(int idx, boolean flag) {
        if (GameState.actors[idx] != null) {
            if (GameState.actors[idx].flags[3]) {
                GameState.actors[idx].setActive(flag);
            }
        }
    }

    /**
     * Skipped in state 7 unless storyItem has entries. Player control stays off until clearScript.
     * A missing table changes nothing.
     */
    void loadStory(String name) {
        if ((GameState.state != 7) || (ArrayUtil.getCount(ArrayUtil.storyItem) > 0)) {
            GameState.script = ResourceReader.readTable("/story_data/" + name + ".bin");
            if (GameState.script != null) {
                GameState.controlEnabled = false;
                GameState.scriptPos = 0;
                GameState.scriptRunning = true;
                GameState.ui.onStoryStart();
            }
        }
    }

    /**
     * Overwrites the given slot without checking flags[3] and keeps the existing Actor object.
     */
    int  initActor(int slot, int id, int dir, boolean flag, int x, int y, int layer) {
        GameState.actors[slot].flags[0] = flag;
        GameState.actors[slot].flags[1] = false;
        GameState.actors[slot].flags[2] = true;
        GameState.actors[slot].flags[3] = true;
        GameState.actors[slot].posX = x << 8;
        GameState.actors[slot].posY = y << 8;
        GameState.actors[slot].locked = false;
        GameState.actors[slot].layer = layer;
        GameState.actors[slot].setAction(id, dir);
        ArrayUtil.log("creat ID=(" + slot + ")Actor-----Began=" + this.startTick);
        return slot;
    }

    /**
     * idx becomes the action id and sceneId the direction.
     */
    int  spawnActorAt(int idx, int sceneId, boolean flag, int x, int y) {
        return this.spawnActorAtScene(idx, sceneId, flag, x, y, 200);
    }

    /**
     * Starts at the same slot as spawnActorAtScene, but reads startTick through
     * GameState.scriptRunner instead of this instance.
     */
    int  spawnGameActor(int id, int dir, boolean flag, int x, int y, int layer) {
        return this.spawnFlash(GameState.scriptRunner.startTick, id, dir, flag, x, y, layer);
    }

    /**
     * Scene 12 loads "/story_data/12.bin". The pending flag is cleared even when loadStory skips
     * the load.
     */
    void resumeScene() {
        if (scenePending) {
            loadStory(String.valueOf(pendingScene));
            scenePending = false;
        }
    }

    /**
     * Only the first string is used, wrapped at width 620.
     */
    void loadDialog(int id) {
        GameState.closeDialog();
        String[] userData = ResourceReader.readStrings("/dalog_data/" + id + ".t");
        GameState.ui.talkLines = TextPager.wrapText(userData[0], 620);
        GameState.state = 16;
    }

    /**
     * A stage of 0 or less keeps the current stage, and a negative layout keeps the current
     * layout.
     */
    void applyStageSettings(int stage, int initLayout) {
        if (stage > 0) {
            Demo.game.changeStage(stage);
        }
        if (initLayout >= 0) {
            GameState.layout = initLayout;
        }
    }

    void launchActorAlt(int idx, int sceneId, int focus, int x, int dir) {
        if (GameState.actors[idx] != null) {
            if (GameState.actors[idx].flags[3]) {
                GameState.scriptRunning = true;
                GameState.actors[idx].setState(dir, true);
                GameState.actors[idx].speedY = sceneId;
                GameState.actors[idx].targetY = x << 8;
                GameState.actors[idx].scriptLine = focus;
            }
        }
    }

    /**
     * Unlike the other actor commands, this writes flags[3] without requiring it to be set.
     * Writing false frees the slot for the spawn search without a reset.
     */
    void setActorEnabled(int idx, boolean flag) {
        if (GameState.actors[idx] != null) {
            GameState.actors[idx].flags[3] = flag;
        }
    }

    void runPendingScript() {
        if (GameState.scriptRunning) {
            runScript();
        }
    }

    /**
     * Clearing flags[3] hands the slot back to the spawn search.
     */
    void disableActor(int idx) {
        if (GameState.actors[idx] != null) {
            GameState.actors[idx].flags[2] = false;
            GameState.actors[idx].flags[3] = false;
        }
    }

    /**
     * A portal id of zero or less is only logged. The special map is left when the target is
     * specialMapId while the current map is not returnMapId. loadStep and phase are reset to 0
     * before switching to state 2.
     */
    void passGate(int portalId, int arg) {
        ArrayUtil.log("pass gate to " + portalId + "--" + arg);
        if (portalId > 0) {
            if ((portalId == ArrayUtil.specialMapId) && (GameState.mapId != ArrayUtil.returnMapId)) {
                GameState.leaveSpecialMap();
            }
            GameState.entryId = arg;
            GameState.mapId = portalId;
            GameState.loadStep = 0;
            ArrayUtil.setPhase(0);
            ImageTable.clear();
            GameState.state = 2;
        }
    }

    void runScript() {
        // Column 6 of the row at scriptPos gives how many consecutive rows form one group. Every
        // row of the group is started and polled on each call. Column 7 is the row state: 0 means
        // not started, 1 means waiting and 99 means done.
        int idx = GameState.script[GameState.scriptPos][6];
        boolean finished = true;
        ArrayUtil.log("ScriptPoint = " + GameState.scriptPos);

        for (int idx2 = GameState.scriptPos; idx2 < GameState.scriptPos + idx; idx2++) {
            ArrayUtil.log("ScriptType = " + GameState.script[idx2][0]);
            if (GameState.script[idx2][7] == 0) {
                switch (GameState.script[idx2][0]) {
                    case 1:
                        loadDialog(GameState.script[idx2][1]);
                        GameState.dialogNextState = GameState.script[idx2][2];
                        GameState.script[idx2][7] = 99;
                        break;
                    case 2:
                        passGate(GameState.script[idx2][1], GameState.script[idx2][2]);
                        GameState.script[idx2][7] = 99;
                        break;
                    case 3:
                        GameState.ui.showPicture(GameState.script[idx2][1]);
                        GameState.script[idx2][7] = 99;
                        break;
                    case 4:
                        GameState.ui.hidePicture(GameState.script[idx2][1]);
                        GameState.script[idx2][7] = 99;
                        break;
                    case 5:
                        GameState.ui.startTalk(GameState.script[idx2][1], GameState.script[idx2][2]);
                        GameState.script[idx2][7] = 1;
                        break;
                    case 6:
                        // Column 3 equal to 0 turns looping off. Rows of cases 6, 7, 8, 17, 30, 38
                        // and 50 park at 1 and have no check in the polling switch below. The row
                        // index stored in scriptLine is what ties the row to whoever finishes it;
                        // nothing in this method moves it to 99.
                        updateActor(GameState.script[idx2][1], GameState.script[idx2][2], GameState.script[idx2][3] == 0, GameState.script[idx2][4], idx2);
                        GameState.script[idx2][7] = 1;
                        break;
                    case 7:
                        launchActor(GameState.script[idx2][1], GameState.script[idx2][2], idx2, GameState.script[idx2][3], GameState.script[idx2][4]);
                        GameState.script[idx2][7] = 1;
                        break;
                    case 8:
                        launchActorAlt(GameState.script[idx2][1], GameState.script[idx2][2], idx2, GameState.script[idx2][3], GameState.script[idx2][4]);
                        GameState.script[idx2][7] = 1;
                        break;
                    case 9:
                        setActorActive(GameState.script[idx2][1], GameState.script[idx2][2] == 1);
                        GameState.script[idx2][7] = 99;
                        break;
                    case 10:
                        setActorEnabled(GameState.script[idx2][1], GameState.script[idx2][2] == 1);
                        GameState.script[idx2][7] = 99;
                        break;
                    case 11:
                        disableActor(GameState.script[idx2][1]);
                        GameState.script[idx2][7] = 99;
                        break;
                    case 12:
                        TileMap.disposed = GameState.script[idx2][1] == 1;
                        GameState.script[idx2][7] = 99;
                        break;
                    case 13:
                        applyStageSettings(GameState.script[idx2][1], GameState.script[idx2][2]);
                        GameState.script[idx2][7] = 99;
                        break;
                    case 14:
                        ScreenEffects.selectPreset(GameState.script[idx2][1]);
                        GameState.script[idx2][7] = 99;
                        break;
                    case 15:
                        runScriptEvent(idx2);
                        break;
                    case 16:
                        GameState.storyTriggered = true;
                        GameState.script[idx2][7] = 99;
                        break;
                    case 17:
                        int templateIdx = spawnActorAtActor(GameState.script[idx2][1], GameState.script[idx2][2]);
                        GameState.actors[templateIdx].scriptLine = idx2;
                        GameState.script[idx2][7] = 1;
                        break;
                    case 18:
                        int idx4 = GameState.script[idx2][2];
                        // A map id of zero or less means the current map.
                        if (idx4 <= 0) {
                            idx4 = GameState.mapId;
                        }
                        ArrayUtil.setMapFlag(idx4, GameState.script[idx2][1]);
                        GameState.script[idx2][7] = 99;
                        break;
                    case 19:
                        GameState.actors[GameState.script[idx2][1]].blocking = GameState.script[idx2][2] != 0;
                        GameState.script[idx2][7] = 99;
                        break;
                    case 20:
                        int idx5 = GameState.script[idx2][1];
                        int x = (GameState.actors[idx5].posX >> 8) + GameState.script[idx2][4];
                        int y = (GameState.actors[idx5].posY >> 8) + GameState.script[idx2][5];
                        // Spawns action 17 at the anchor actor's pixel position plus the offsets
                        // in columns 4 and 5. The offsets are also kept in fixed point, for
                        // example 10 px becomes 2560.
                        int idx6 = spawnActorAt(17, GameState.script[idx2][3], false, x, y);
                        // Without a free slot the row stays at 0, so the spawn is retried on every
                        // call.
                        if (idx6 < 0) {
                            ArrayUtil.log("All Actor useing,don't creat helpICON");
                            break;
                        }
                        GameState.actors[idx6].iconOffsetX = GameState.script[idx2][4] << 8;
                        GameState.actors[idx6].iconOffsetY = GameState.script[idx2][5] << 8;
                        GameState.actors[idx6].iconId = GameState.script[idx2][2];
                        GameState.script[idx2][7] = 99;
                        break;
                    case 21:
                        // A non-negative column 4 overwrites columns 1 and 2 of the loaded row
                        // with that actor's pixel position, so the table no longer holds its
                        // loaded values.
                        if (GameState.script[idx2][4] >= 0) {
                            GameState.script[idx2][1] = GameState.actors[GameState.script[idx2][4]].posX >> 8;
                            GameState.script[idx2][2] = GameState.actors[GameState.script[idx2][4]].posY >> 8;
                        }
                        SpriteCamera.setTarget(GameState.script[idx2][1], GameState.script[idx2][2], GameState.script[idx2][5], GameState.script[idx2][3] == 0);
                        GameState.script[idx2][7] = 1;
                        break;
                    case 22:
                        GameState.screen.startTransition();
                        GameState.script[idx2][7] = 1;
                        break;
                    case 23:
                        if (SpriteCamera.hasReached(GameState.script[idx2][1])) {
                            GameState.script[idx2][7] = 99;
                        }
                        break;
                    case 24:
                        if (SpriteCamera.isIdle()) {
                            GameState.script[idx2][7] = 99;
                        }
                        break;
                    case 25:
                        GameState.ui.closeTalk();
                        GameState.script[idx2][7] = 99;
                        break;
                    case 26:
                        GameState.ui.showMessage(GameState.script[idx2][1]);
                        GameState.script[idx2][7] = 99;
                        break;
                    case 27:
                        ArrayUtil.hideHud = GameState.script[idx2][1] == 1;
                        GameState.script[idx2][7] = 99;
                        break;
                    case 28:
                        GameState.ui.showChoice(GameState.script[idx2][1], GameState.script[idx2][2]);
                        GameState.script[idx2][7] = 99;
                        break;
                    case 29:
                        String dialogText = ResourceReader.readStrings("/dalog_data/" + GameState.script[idx2][1] + ".t")[0];
                        GameState.ui.showText(dialogText);
                        GameState.script[idx2][7] = 99;
                        break;
                    case 30:
                        GameState.ui.openSelect(GameState.script[idx2][2], GameState.script[idx2][1]);
                        GameState.ui.scriptLine = idx2;
                        GameState.script[idx2][7] = 1;
                        break;
                    case 31:
                        ArrayUtil.inputLocked = GameState.script[idx2][1] == 1;
                        GameState.script[idx2][7] = 99;
                        break;
                    case 32:
                        ArrayUtil.inputLocked = GameState.script[idx2][1] == 1;
                        GameState.script[idx2][7] = 99;
                        break;
                    case 33:
                        GameState.script[idx2][7] = 1;
                        break;
                    case 34:
                        TextTable.setEntry(GameState.script[idx2][1], GameState.script[idx2][2]);
                        GameState.script[idx2][7] = 99;
                        break;
                    case 35:
                        GameState.script[idx2][7] = 1;
                        break;
                    case 36:
                        // A column 3 of -1 resets the camera instead of moving it.
                        if (GameState.script[idx2][3] == -1) {
                            SpriteCamera.reset();
                        } else {
                            SpriteCamera.moveTo(GameState.script[idx2][1], GameState.script[idx2][2]);
                        }
                        GameState.script[idx2][7] = 99;
                        break;
                    case 37:
                        ArrayUtil.messageId = GameState.script[idx2][1];
                        // A negative id is still stored but shows nothing.
                        if (ArrayUtil.messageId >= 0) {
                            GameState.ui.showText(ArrayUtil.getMessage(ArrayUtil.messageId));
                        }
                        GameState.script[idx2][7] = 99;
                        break;
                    case 38:
                        int templateIdx2 = spawnActorAt(GameState.script[idx2][1], GameState.script[idx2][2], false, GameState.script[idx2][3], GameState.script[idx2][4]);
                        GameState.actors[templateIdx2].scriptLine = idx2;
                        GameState.script[idx2][7] = 1;
                        break;
                    case 39:
                        GameState.actors[GameState.script[idx2][1]].locked = GameState.script[idx2][2] == 1;
                        GameState.script[idx2][7] = 99;
                        break;
                    case 40:
                        GameState.ui.showReward(GameState.script[idx2][1], GameState.script[idx2][2]);
                        GameState.script[idx2][7] = 99;
                        break;
                    case 41:
                        if (GameState.script[idx2][2] == 1) {
                            GameState.ui.openShop(GameState.script[idx2][1]);
                        } else {
                            GameState.ui.closeShop();
                        }
                        GameState.script[idx2][7] = 99;
                        break;
                    case 42:
                        GameState.closeDialog();
                        GameState.script[idx2][7] = 99;
                        break;
                    case 43:
                        ArrayUtil.addItem(GameState.script[idx2][1], GameState.script[idx2][2]);
                        GameState.script[idx2][7] = 99;
                        break;
                    case 44:
                        ArrayUtil.removeItem(GameState.script[idx2][1], GameState.script[idx2][2]);
                        GameState.script[idx2][7] = 99;
                        break;
                    case 45:
                        ArrayUtil.addEquip(GameState.script[idx2][1], GameState.script[idx2][2], -1);
                        GameState.script[idx2][7] = 99;
                        break;
                    case 46:
                        GameState.ui.openSave();
                        GameState.script[idx2][7] = 99;
                        break;
                    case 47:
                        GameState.ui.showTip(GameState.script[idx2][1]);
                        GameState.script[idx2][7] = 99;
                        break;
                    case 48:
                        GameState.hero.setLevel(GameState.script[idx2][1]);
                        GameState.heroChanged = true;
                        GameState.statusDirty = true;
                        GameState.script[idx2][7] = 99;
                        break;
                    case 49:
                        GameState.refresh();
                        GameState.script[idx2][7] = 99;
                        break;
                    case 50:
                        tickActor(GameState.script[idx2][1], idx2);
                        GameState.script[idx2][7] = 1;
                        break;
                    case 51:
                        ArrayUtil.addGold(GameState.script[idx2][1]);
                        GameState.script[idx2][7] = 99;
                        break;
                    case 52:
                        ArrayUtil.battleDisabled = GameState.script[idx2][1] == 1;
                        GameState.script[idx2][7] = 99;
                        break;
                    case 53:
                        ArrayUtil.menuDisabled = GameState.script[idx2][1] == 1;
                        GameState.script[idx2][7] = 99;
                        break;
                    case 54:
                        ArrayUtil.setVariable(GameState.script[idx2][1], GameState.script[idx2][2]);
                        GameState.script[idx2][7] = 99;
                        break;
                    case 55:
                        ArrayUtil.addSkill(GameState.script[idx2][1], GameState.script[idx2][2], false);
                        GameState.script[idx2][7] = 99;
                        break;
                    case 56:
                        ArrayUtil.setQuestState(GameState.script[idx2][1], GameState.script[idx2][2]);
                        GameState.script[idx2][7] = 99;
                        break;
                    case 57:
                        ArrayUtil.savedX = GameState.actors[GameState.script[idx2][1]].posX;
                        ArrayUtil.savedY = GameState.actors[GameState.script[idx2][1]].posY;
                        ArrayUtil.savedZ = GameState.actors[GameState.script[idx2][1]].posZ;
                        GameState.script[idx2][7] = 99;
                        break;
                    case 58:
                        GameState.storyMoveLock = GameState.script[idx2][1] == 1;
                        UiElement.mode = GameState.script[idx2][2];
                        GameState.script[idx2][7] = 99;
                        break;
                    case 59:
                        GameState.script[idx2][7] = 1;
                        break;
                    case 60:
                        GameState.script[idx2][7] = 1;
                        break;
                    case 61:
                        // The tutorial opens only while the seen flag is false. The flag is then
                        // taken from column 1, so a value of 0 lets it open again on a later run.
                        if (!GameState.storyTeachSeen) {
                            ImageTable.openTeach("JuQingTeach", "GameMainUI", false);
                        }
                        GameState.storyTeachSeen = GameState.script[idx2][1] == 1;
                        GameState.script[idx2][7] = 99;
                        break;
                    case 62:
                        if (GameState.chapter != GameState.script[idx2][1]) {
                            GameState.chapter = GameState.script[idx2][1];
                        }
                        GameState.script[idx2][7] = 99;
                        break;
                    case 63:
                        ArrayUtil.switchFlags[GameState.script[idx2][1]] = GameState.script[idx2][1] == GameState.script[idx2][2];
                        GameState.script[idx2][7] = 99;
                        break;
                    case 64:
                        ArrayUtil.unlockFlags[GameState.script[idx2][1]] = GameState.script[idx2][2] == 1;
                        GameState.script[idx2][7] = 99;
                        break;
                    case 65:
                        if (!GameState.shopTeachSeen) {
                            ImageTable.openTeachPage("ShopTeach");
                        }
                        GameState.shopTeachSeen = GameState.script[idx2][1] == 1;
                        GameState.script[idx2][7] = 99;
                        break;
                    case 66:
                        TextPager.setSkipTyping(false);
                        GameState.autoPlay = GameState.script[idx2][1] == 1;
                        GameState.script[idx2][7] = 99;
                        break;
                    case 67:
                        GameState.specialMode = GameState.script[idx2][1] == 1;
                        GameState.script[idx2][7] = 99;
                        break;
                    // An unknown command is logged on every call and its row stays at 0, so its
                    // group never advances.
                    default:
                        ArrayUtil.log("Script err: null command");
                        break;
                }
            }

            // A row still below 99 at this point keeps the group open for this call, even if the
            // check below completes it now. So a group advances on the next call at the earliest.
            if (GameState.script[idx2][7] < 99) {
                switch (GameState.script[idx2][0]) {
                    case 5:
                        if (!GameState.ui.talking) {
                            GameState.script[idx2][7] = 99;
                        }
                        break;
                    case 21:
                        if (!GameState.cameraBusy) {
                            GameState.script[idx2][7] = 99;
                        }
                        break;
                    case 22:
                        if (!GameState.cameraBusy) {
                            GameState.script[idx2][7] = 99;
                        }
                        break;
                    case 33:
                        if (GameState.isPlayerInRect(GameState.script[idx2][1], GameState.script[idx2][2], GameState.script[idx2][3], GameState.script[idx2][4])) {
                            GameState.script[idx2][7] = 99;
                        }
                        break;
                    case 35:
                        // Column 2 counts calls and is changed inside the loaded table. With
                        // column 1 = 3 and column 2 = 0, the row completes on the fourth check,
                        // and the first check runs in the same call that started it.
                        if (GameState.script[idx2][2]++ >= GameState.script[idx2][1]) {
                            GameState.script[idx2][7] = 99;
                        }
                        break;
                    case 59:
                        // Waits while the actor still has action column 2. Once the action
                        // differs, it sets action column 2 with direction column 3 and releases
                        // the move lock.
                        if (GameState.actors[GameState.script[idx2][1]].actionType == GameState.script[idx2][2]) {
                        } else {
                            GameState.actors[GameState.script[idx2][1]].setAction(GameState.script[idx2][2], GameState.script[idx2][3]);
                            GameState.storyMoveLock = false;
                            GameState.script[idx2][7] = 99;
                        }
                        break;
                    case 60:
                        Actor actor = GameState.actors[GameState.script[idx2][1]];
                        Actor actor2 = GameState.actors[GameState.script[idx2][2]];
                        int idx9 = GameState.script[idx2][1];
                        // Completes once the actor in column 2 reports isNear for the index in
                        // column 1.
                        if (actor2.isNear(384, idx9)) {
                            GameState.script[idx2][7] = 99;
                        }
                        break;
                    default:
                        break;
                }
                finished = false;
            }
        }

        // The group is passed only after every one of its rows has reached 99. Once scriptPos runs
        // past the last row, the script is dropped and player control comes back.
        if (finished) {
            GameState.scriptPos += idx;
            if (GameState.scriptPos >= GameState.script.length) {
                clearScript();
            }
        }
    }

    /**
     * Pads the id to three digits, so 7 loads "/scene/007.map". Ids of four or more digits stay
     * unchanged.
     */
    void loadMap(int sceneId) {
        String string = String.valueOf(sceneId);
        while (string.length() < 3) {
            string = "0" + string;
        }
        TileMap.loadMap("/scene/" + string + ".map", null);
        GameState.mapOffsetX = 0;
        GameState.mapOffsetY = 0;
        SpriteCamera.reset();
    }

    /**
     * Moves actor sourceId onto targetId's position. Only sourceId is checked for null and use.
     */
    void copyActorPosition(int sourceId, int targetId) {
        if (GameState.actors[sourceId] != null) {
            if (GameState.actors[sourceId].flags[3]) {
                GameState.actors[sourceId].posX = GameState.actors[targetId].posX;
                GameState.actors[sourceId].posY = GameState.actors[targetId].posY;
            }
        }
    }

    /**
     * Builds GameState.sceneData from sizeData, then the map section, then a fixed actor table of
     * 396 shorts, then two tables of 66 shorts. A missing file counts as length 0.
     */
    void loadSceneData(int index) {
        short[] sizeData = ResourceReader.readShorts("/s_date/" + ArrayUtil.sceneSet + ".bin");
        short[] mapSection = ResourceReader.readShorts("/m_s_date/" + index + ".bin");

        // fixed actor records, 11 shorts each: type at +0, 20 at +2
        short[] actorTable = new short[396];
        // These 19 types fill the first 19 of the 36 records. The remaining records keep type 0
        // and only the 20 at +2.
        short[] actorTypes = {35, 36, 39, 45, 1, 2, 26, 28, 7, 5, 17, 32, 33, 42, 43, 37, 44, 24, 19};
        for (int i = 0; i < actorTable.length; i += 11) {
            actorTable[i + 2] = 20;
        }
        for (int i = 0; i < actorTypes.length; i++) {
            actorTable[i * 11] = actorTypes[i];
        }

        short[] aTable = new short[66];
        short[] bTable = new short[66];
        // Both tables are 6 records of 11 shorts, each with 16 at +0 and 20 at +2.
        for (int i = 0; i < aTable.length; i += 11) {
            aTable[i] = 16;
            aTable[i + 2] = 20;
            bTable[i] = 16;
            bTable[i + 2] = 20;
        }

        this.index = 0;

        int sizeLen = 0;
        if (sizeData != null) {
            sizeLen = this.dateLength = sizeData.length;
        }

        int mapLen = 0;
        if (mapSection != null) {
            mapLen = mapSection.length;
        }

        // Offsets are counted in records of GameState.recordSize shorts, not in shorts. Take
        // recordSize 11, 110 shorts of size data and 220 of map. Then dateOffset and scriptOffset
        // are 10, eventOffset and startTick are 30, and actorCount is (330 + 396) / 11 = 66.
        this.headerOffset = 0 / GameState.recordSize;
        this.dateOffset = sizeLen / GameState.recordSize;
        this.scriptOffset = sizeLen / GameState.recordSize;
        this.eventOffset = (sizeLen + mapLen) / GameState.recordSize;

        int actorLen = actorTable.length;

        // startTick and actorCount bound the free-slot search of spawnActor and spawnFlash: actor
        // indexes from startTick to actorCount - 1.
        this.startTick = (sizeLen + mapLen) / GameState.recordSize;
        this.actorCount = (sizeLen + mapLen + actorLen) / GameState.recordSize;

        int aTableLen = aTable.length;
        int bTableLen = bTable.length;

        this.tableOffset = this.actorCount;

        // actorSlots start two records past actorCount, and effectSlots follow right after them.
        // With actorCount 66 these are 68 to 73 and 74 to 79.
        for (int i = 0; i < this.actorSlots.length; i++) {
            this.actorSlots[i] = this.actorCount + 2 + i;
        }

        for (int i = 0; i < this.effectSlots.length; i++) {
            this.effectSlots[i] = this.actorCount + 2 + i + this.actorSlots.length;
        }

        int totalLen = sizeLen + mapLen + actorLen + aTableLen + bTableLen;
        GameState.sceneData = new short[totalLen];

        int offset = 0;
        if (sizeLen > 0) {
            System.arraycopy(sizeData, 0, GameState.sceneData, offset, sizeLen);
        }
        offset += sizeLen;

        if (mapLen > 0) {
            System.arraycopy(mapSection, 0, GameState.sceneData, offset, mapLen);
        }
        offset += mapLen;

        if (actorLen > 0) {
            System.arraycopy(actorTable, 0, GameState.sceneData, offset, actorLen);
        }
        offset += actorLen;

        if (aTableLen > 0) {
            System.arraycopy(aTable, 0, GameState.sceneData, offset, aTableLen);
        }
        offset += aTableLen;

        if (bTableLen > 0) {
            System.arraycopy(aTable, 0, GameState.sceneData, offset, bTableLen);
        }

        SpriteCamera.initFromData(GameState.sceneData.length);
        SpriteCamera.releaseInactive();
    }

    /**
     * While getState() is below 0, posZ advances by speedZ pixels, shifted into fixed point, and
     * speedZ grows by accelZ on each call. Otherwise the state is reset to 0.
     */
    void tickActor(int focus, int idx) {
        Actor actor = GameState.actors[focus];
        if (actor != null) {
            if (actor.flags[3]) {
                if (actor.getState() < 0) {
                    actor.posZ += actor.speedZ << 8;
                    actor.speedZ += actor.accelZ;
                } else {
                    actor.setState(0, true);
                }
                GameState.actors[focus].frameCounter = 0;
                GameState.actors[focus].scriptLine = idx;
            }
        }
    }


}

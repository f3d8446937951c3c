/*
 * Runs story scripts stored as integer matrices and spawns and drives the actors those scripts
 * command. loadStory reads a script into GameView.script and turns player control off. While
 * GameView.scriptRunning holds, runPendingScript calls runScript, which executes the group of rows
 * starting at GameView.scriptPos: column 0 picks the command, column 6 of the group's first row
 * gives the group size, and column 7 holds the row status (0 not started, 1 waiting, 99 done). A
 * group advances only once every row in it is done, and clearScript ends the script after the last
 * group. Actors live in GameView.actors, where flags[3] marks a used slot, and positions are fixed
 * point with 8 fraction bits. Spawns search for free slots between firstSpawnSlot and actorCount,
 * bounds that loadSceneData derives from the sizes of the records it merges into
 * GameView.spawnList.
 */
package game;

import android.RXZS_MM.Demo;
import app.effects.ResourceLoader;
import app.effects.ScreenEffects;
import app.effects.TextPager;
import app.effects.TileMap;

/**
 * Script execution and story commands.
 */
public final class ScriptRunner {

    // -- Script engine instance state --
    int firstSpawnSlot;
    /**
     * One past the last index a spawn search may use; loadSceneData sets it as the record count of
     * scene, map and fixed actor data together.
     */
    int actorCount;
    /**
     * Record offsets into GameView.spawnList, all set by loadSceneData; headerOffset is always 0,
     * mapOffset equals scriptOffset, and tableOffset equals actorCount.
     */
    int scriptOffset;
    int eventOffset;
    int headerOffset;
    int mapOffset;
    int tableOffset;
    /**
     * loadSceneData resets this to 0 on each load.
     */
    int index;
    /**
     * Length in shorts of the last scene file read; a missing scene file leaves the earlier value
     * in place.
     */
    int sceneLength;

    /**
     * Scene id held by queueScene for resumeScene; it only means something while scenePending is
     * true.
     */
    int pendingScene = 0;
    boolean scenePending = false;
    /**
     * Six reserved indexes just past actorCount, filled by loadSceneData; effectSlots takes the
     * six indexes that follow them.
     */
    int[] actorSlots = new int[6];
    int[] effectSlots = new int[6];

    /**
     * Finds the first free slot from slot upward, recursing once per used slot, and revives the
     * Actor already there with reset() instead of replacing it. Unlike spawnActor it stores x and
     * y as given, with no shift into fixed point, and it does not touch skipUpdate. Returns the
     * slot used, or -1 once the search passes actorCount - 1.
     */
    private int  spawnFlash(int slot, int type, int state, boolean facing, int x, int y, int layer) {
        if (slot < this.actorCount) {
            if (GameView.actors[slot].flags[3] == true) {
                slot = spawnFlash(slot + 1, type, state, facing, x, y, layer);
            } else {
                GameView.actors[slot].reset();
                GameView.actors[slot].flags[0] = facing;
                GameView.actors[slot].flags[1] = false;
                GameView.actors[slot].flags[2] = true;
                // Setting flags[3] here is what makes later searches skip this slot until
                // disableActor or setActorEnabled(false) clears it.
                GameView.actors[slot].flags[3] = true;
                GameView.actors[slot].posX = x;
                GameView.actors[slot].posY = y;
                GameView.actors[slot].layer = layer;
                GameView.actors[slot].changeType(type, state);
                GameData.log("NewFlash() ID=(" + slot + ") type=" + type + " state=" + state + "-----Began=" + this.firstSpawnSlot);
            }
        } else {
            GameData.log("Err:NewFlash() out of creat ID=(" + slot + ")Actor! so All Actor useing.");
            slot = -1;
        }
        return slot;
    }

    /**
     * Command 15, with column 1 naming the actor. A negative column 5 moves the actor to the pixel
     * position in columns 2 and 3; otherwise it takes the position of the actor indexed by column
     * 5. A positive column 4 also makes the camera follow it. The row completes in the same call.
     */
    private void runScriptEvent(int row) {
        if (GameView.script[row][5] < 0) {
            this.moveActor(GameView.script[row][1], GameView.script[row][2], GameView.script[row][3]);
        } else {
            this.copyActorPosition(GameView.script[row][1], GameView.script[row][5]);
        }
        if (GameView.script[row][4] > 0) {
            SpriteCamera.followSprite(true, GameView.actors[GameView.script[row][1]]);
        }
        GameView.script[row][7] = 99;
    }

    /**
     * Spawns action 1 in the given state at the anchor actor's position, 42 pixels higher, in
     * layer 200. Returns -1 when either index is negative or no slot is free.
     */
    int  spawnActorAtActor(int anchor, int state) {
        int slot = -1;
        if (anchor >= 0 && state >= 0) {
            Actor actor = GameView.actors[anchor];
            // The anchor's fixed-point position is shifted down to pixels because spawnActorAt
            // shifts it back up, so any fractional bits are dropped. For a posY of 25600 (100 px)
            // the new actor lands at y 58.
            slot = this.spawnActorAt(1, state, false, actor.posX >> 8, (actor.posY >> 8) - 42);
        }
        return slot;
    }

    /**
     * Uses the same free-slot search as spawnFlash, but a free slot gets a fresh Actor and
     * EffectManager that keep only the old id (copied into id and myId), so no other state
     * survives. x and y are pixels and are shifted into fixed point. Example: with firstSpawnSlot
     * 30 and slots 30 and 31 used, it recurses twice and returns 32; if every slot up to
     * actorCount - 1 is used it returns -1.
     */
    int  spawnActor(int slot, int type, int state, boolean facing, int x, int y, int layer) {
        if (slot < this.actorCount) {
            if (GameView.actors[slot].flags[3] == true) {
                slot = this.spawnActor(slot + 1, type, state, facing, x, y, layer);
            } else {
                // The old object's id is read first, so every slot searched must already hold an
                // Actor.
                int id = GameView.actors[slot].id;
                GameView.actors[slot] = new Actor();
                GameView.actors[slot].effects = new EffectManager();
                GameView.actors[slot].id = id;
                GameView.actors[slot].myId = id;
                GameView.actors[slot].flags[0] = facing;
                GameView.actors[slot].flags[1] = false;
                GameView.actors[slot].flags[2] = true;
                GameView.actors[slot].flags[3] = true;
                GameView.actors[slot].posX = x << 8;
                GameView.actors[slot].posY = y << 8;
                GameView.actors[slot].skipUpdate = false;
                GameView.actors[slot].layer = layer;
                GameView.actors[slot].changeType(type, state);
                GameData.log("creat ID=(" + slot + ")Actor-----Began=" + this.firstSpawnSlot);
            }
        } else {
            GameData.log("out of creat ID=(" + slot + ")Actor! so All Actor useing.");
            slot = -1;
        }
        return slot;
    }

    /**
     * The slot search always starts at firstSpawnSlot.
     */
    int  spawnActorAtScene(int type, int state, boolean facing, int x, int y, int layer) {
        return this.spawnActor(this.firstSpawnSlot, type, state, facing, x, y, layer);
    }

    /**
     * Undoes loadStory: it drops the script, rewinds scriptPos, stops runPendingScript from
     * reaching runScript, and gives control back to the player.
     */
    void  clearScript() {
        GameView.script = null;
        GameView.scriptPos = 0;
        GameView.scriptRunning = false;
        GameView.scriptSuspended = false;
        GameView.controlsEnabled = true;
        // A story queued by a door or an exit is over: the block they set ends (Actor.updateDoor).
        GameView.uiBlocking = false;
        System.gc();
    }

    /**
     * A negative id is ignored. A later call overwrites an earlier pending id, so resumeScene
     * loads only the most recent one.
     */
    void queueScene(int sceneId) {
        if (sceneId >= 0) {
            scenePending = true;
            pendingScene = sceneId;
        }
    }

    /**
     * Acts only on a used slot; x and y are pixels, so an x of 12 makes posX 3072.
     */
    void moveActor(int actorIndex, int x, int y) {
        if (GameView.actors[actorIndex] != null) {
            if (GameView.actors[actorIndex].flags[3]) {
                GameView.actors[actorIndex].posX = x << 8;
                GameView.actors[actorIndex].posY = y << 8;
            }
        }
    }

    /**
     * velX is taken as is, while targetX is converted from pixels. triggerIndex ties the actor to
     * the row that launched it. launchActorAlt does the same for Y.
     */
    void launchActor(int actorIndex, int velX, int row, int targetX, int state) {
        if (GameView.actors[actorIndex] != null) {
            if (GameView.actors[actorIndex].flags[3]) {
                // Marks the script as running so runPendingScript keeps calling runScript while
                // the actor travels toward its target.
                GameView.scriptRunning = true;
                GameView.actors[actorIndex].changeState(state, true);
                GameView.actors[actorIndex].velX = velX;
                GameView.actors[actorIndex].targetX = targetX << 8;
                GameView.actors[actorIndex].triggerIndex = row;
            }
        }
    }

    /**
     * A negative type changes only the state. Otherwise the actor takes that type in that state.
     */
    void updateActor(int actorIndex, int state, boolean stopAnimation, int type, int row) {
        if (GameView.actors[actorIndex] != null) {
            if (GameView.actors[actorIndex].flags[3]) {
                if (type < 0) {
                    GameView.actors[actorIndex].changeState(state, true);
                } else {
                    GameView.actors[actorIndex].changeType(type, state);
                }
                // Command 6 passes true here when column 3 is 0.
                if (stopAnimation) {
                    GameView.actors[actorIndex].stopAnim(false);
                }
                // triggerIndex tells the actor which script row is waiting on it.
                GameView.actors[actorIndex].triggerIndex = row;
            }
        }
    }

    /**
     * Like the other actor setters here, it skips null slots and slots whose flags[3] is clear.
     */
    void setActorActive(int actorIndex, boolean active) {
        if (GameView.actors[actorIndex] != null) {
            if (GameView.actors[actorIndex].flags[3]) {
                GameView.actors[actorIndex].active = active;
            }
        }
    }

    /**
     * Skipped in state 7 unless the hero has HP. Player control stays off until clearScript.
     * A missing table changes nothing.
     */
    void loadStory(String name) {
        if ((GameView.sceneMode != 7) || (GameData.getHp(GameData.currentHero) > 0)) {
            // The name becomes the file name, so a name of "12" reads /story_data/12.bin.
            GameView.script = ResourceLoader.readIntMatrix("/story_data/" + name + ".bin");
            if (GameView.script != null) {
                GameView.controlsEnabled = false;
                GameView.scriptPos = 0;
                GameView.scriptRunning = true;
                GameView.uiController.onStoryStart();
            }
        }
    }

    /**
     * Sets up the given slot directly: there is no free-slot search, no test against actorCount
     * and no new Actor, so any field not written here keeps what the previous actor left. Returns
     * slot unchanged.
     */
    int  initActor(int slot, int type, int state, boolean facing, int x, int y, int layer) {
        GameView.actors[slot].flags[0] = facing;
        GameView.actors[slot].flags[1] = false;
        GameView.actors[slot].flags[2] = true;
        GameView.actors[slot].flags[3] = true;
        GameView.actors[slot].posX = x << 8;
        GameView.actors[slot].posY = y << 8;
        GameView.actors[slot].skipUpdate = false;
        GameView.actors[slot].layer = layer;
        GameView.actors[slot].changeType(type, state);
        GameData.log("creat ID=(" + slot + ")Actor-----Began=" + this.firstSpawnSlot);
        return slot;
    }

    /**
     * Spawns type in state, in layer 200.
     */
    int  spawnActorAt(int type, int state, boolean facing, int x, int y) {
        return this.spawnActorAtScene(type, state, facing, x, y, 200);
    }

    /**
     * Starts at the same slot as spawnActorAtScene, but reads firstSpawnSlot through
     * GameView.scriptRunner instead of this instance.
     */
    int  spawnGameActor(int type, int state, boolean facing, int x, int y, int layer) {
        return this.spawnFlash(GameView.scriptRunner.firstSpawnSlot, type, state, facing, x, y, layer);
    }

    /**
     * Loads the story queued by queueScene, naming it by the decimal id. The pending flag is
     * cleared even when loadStory declines to load, so a skipped scene is not tried again.
     */
    void resumeScene() {
        if (scenePending) {
            loadStory(String.valueOf(pendingScene));
            scenePending = false;
        }
    }

    /**
     * Resets the story view, reads only the first string of the dialog file named by id, wraps it
     * through TextPager.wrapText with 620, hands the lines to uiController.creditLines, and
     * switches GameView to mode 16.
     */
    void loadDialog(int id) {
        Demo.game.resetStory();
        String[] lines = ResourceLoader.readStringArray("/dalog_data/" + id + ".t");
        GameView.uiController.creditLines = TextPager.wrapText(lines[0], 620);
        GameView.switchMode(16);
    }

    /**
     * story is a story screen for GameView.openStory (1 gift, 2 intro, 3 tutorial); 0 or less
     * opens none, and a negative layout keeps the current layout.
     */
    void applyStageSettings(int story, int layout) {
        if (story > 0) {
            Demo.game.openStory(story);
        }
        if (layout >= 0) {
            GameView.layout = layout;
        }
    }

    void launchActorAlt(int actorIndex, int velY, int row, int targetY, int state) {
        if (GameView.actors[actorIndex] != null) {
            if (GameView.actors[actorIndex].flags[3]) {
                GameView.scriptRunning = true;
                GameView.actors[actorIndex].changeState(state, true);
                GameView.actors[actorIndex].velY = velY;
                GameView.actors[actorIndex].targetY = targetY << 8;
                GameView.actors[actorIndex].triggerIndex = row;
            }
        }
    }

    /**
     * Writes flags[3] directly without resetting the actor: false frees the slot for the next
     * spawn search, and true marks it used with whatever state it already holds.
     */
    void setActorEnabled(int actorIndex, boolean enabled) {
        if (GameView.actors[actorIndex] != null) {
            GameView.actors[actorIndex].flags[3] = enabled;
        }
    }

    /**
     * Called on each step; runScript is reached only while scriptRunning is set, which loadStory
     * or a launch does.
     */
    void runPendingScript() {
        if (GameView.scriptRunning) {
            runScript();
        }
    }

    /**
     * Clearing flags 2 and 3 frees the slot for spawning and makes the setters above ignore it.
     */
    void disableActor(int actorIndex) {
        if (GameView.actors[actorIndex] != null) {
            GameView.actors[actorIndex].flags[2] = false;
            GameView.actors[actorIndex].flags[3] = false;
        }
    }

    /**
     * A portal id of zero or less is only logged. The special map is left when the target is
     * specialMapId while the current map is not returnMapId. GameView.loadPhase and the input are
     * reset before switching to state 2.
     */
    void passGate(int portalId, int entryId) {
        GameData.log("pass gate to " + portalId + "--" + entryId);
        if (portalId > 0) {
            if ((portalId == GameData.specialMapId) && (GameView.stageId != GameData.returnMapId)) {
                GameView.leaveSpecialMap();
            }
            GameView.entryId = entryId;
            GameView.stageId = portalId;
            // The stage left behind opens no gate reward for this one (runMainLoop, same frame),
            GameView.rewardActor = -1;
            // and its results close with it (their layout goes with clearAll).
            GameView.resultShown = GameView.victoryShown = false;
            GameView.loadPhase = 0;
            GameView.resetInput(0);
            UiManager.clearAll();
            GameView.sceneMode = 2;
        }
    }

    /**
     * Runs one step of the current group. Rows at status 0 execute their command; most set 99 at
     * once, while waiting commands set 1 or leave 0 so they retry. Every row still below 99 is
     * then polled in the same call and keeps finished false, even when that poll has just
     * completed it. Example: a group holds a case 9 row and a case 5 row. Call 1 sets the first to
     * 99 and starts the dialog at 1; the call that sees the dialog closed marks it 99 but still
     * holds; the call after that advances scriptPos by 2.
     */
    void runScript() {
        // The group size is read only from column 6 of the group's first row.
        int groupSize = GameView.script[GameView.scriptPos][6];
        boolean finished = true;
        GameData.log("ScriptPoint = " + GameView.scriptPos);

        for (int row = GameView.scriptPos; row < GameView.scriptPos + groupSize; row++) {
            GameData.log("ScriptType = " + GameView.script[row][0]);
            // Only rows not yet started execute, so each command runs once unless it leaves its
            // status at 0.
            if (GameView.script[row][7] == 0) {
                switch (GameView.script[row][0]) {
                    case 1:
                        loadDialog(GameView.script[row][1]);
                        GameView.dialogNextState = GameView.script[row][2];
                        GameView.script[row][7] = 99;
                        break;
                    case 2:
                        passGate(GameView.script[row][1], GameView.script[row][2]);
                        GameView.script[row][7] = 99;
                        break;
                    case 3:
                        GameView.uiController.showOverlay(GameView.script[row][1]);
                        GameView.script[row][7] = 99;
                        break;
                    case 4:
                        GameView.uiController.hideOverlay();
                        GameView.script[row][7] = 99;
                        break;
                    case 5:
                        GameView.uiController.startScript(GameView.script[row][1], GameView.script[row][2]);
                        // The row waits at 1 until the polling switch sees
                        // uiController.dialogActive turn false.
                        GameView.script[row][7] = 1;
                        break;
                    case 6:
                        // Column 3 equal to 0 holds the last frame. Rows of cases 6, 7, 8, 17, 30,
                        // 38 and 50 park at 1 and have no check in the polling switch below. The
                        // row index stored in triggerIndex is what ties the row to whoever finishes
                        // it; nothing in this method moves it to 99.
                        updateActor(GameView.script[row][1], GameView.script[row][2], GameView.script[row][3] == 0, GameView.script[row][4], row);
                        GameView.script[row][7] = 1;
                        break;
                    case 7:
                        launchActor(GameView.script[row][1], GameView.script[row][2], row, GameView.script[row][3], GameView.script[row][4]);
                        GameView.script[row][7] = 1;
                        break;
                    case 8:
                        launchActorAlt(GameView.script[row][1], GameView.script[row][2], row, GameView.script[row][3], GameView.script[row][4]);
                        GameView.script[row][7] = 1;
                        break;
                    case 9:
                        setActorActive(GameView.script[row][1], GameView.script[row][2] == 1);
                        GameView.script[row][7] = 99;
                        break;
                    case 10:
                        setActorEnabled(GameView.script[row][1], GameView.script[row][2] == 1);
                        GameView.script[row][7] = 99;
                        break;
                    case 11:
                        disableActor(GameView.script[row][1]);
                        GameView.script[row][7] = 99;
                        break;
                    case 12:
                        // A column 1 of 1 sets TileMap.hidden; any other value clears it.
                        TileMap.hidden = GameView.script[row][1] == 1;
                        GameView.script[row][7] = 99;
                        break;
                    case 13:
                        applyStageSettings(GameView.script[row][1], GameView.script[row][2]);
                        GameView.script[row][7] = 99;
                        break;
                    case 14:
                        ScreenEffects.selectPreset(GameView.script[row][1]);
                        GameView.script[row][7] = 99;
                        break;
                    case 15:
                        // runScriptEvent sets status 99 itself.
                        runScriptEvent(row);
                        break;
                    case 16:
                        GameView.storyTriggered = true;
                        GameView.script[row][7] = 99;
                        break;
                    case 17:
                        int slot = spawnActorAtActor(GameView.script[row][1], GameView.script[row][2]);
                        // Without a free slot the row stays at 0 and is retried, as in case 20.
                        if (slot < 0) {
                            break;
                        }
                        // The spawned actor is told its row, and the row parks at 1 with no check
                        // in the polling switch.
                        GameView.actors[slot].triggerIndex = row;
                        GameView.script[row][7] = 1;
                        break;
                    case 18:
                        // A map id of 0 or less stands for the current stage.
                        int mapId = GameView.script[row][2];
                        if (mapId <= 0) {
                            mapId = GameView.stageId;
                        }
                        GameData.setLevelFlag(mapId, GameView.script[row][1]);
                        GameView.script[row][7] = 99;
                        break;
                    case 19:
                        // Any nonzero column 2 makes the actor an obstacle.
                        GameView.actors[GameView.script[row][1]].isObstacle = GameView.script[row][2] != 0;
                        GameView.script[row][7] = 99;
                        break;
                    case 20:
                        int anchor = GameView.script[row][1];
                        // The icon is placed at the anchor actor's pixel position plus the offsets
                        // in columns 4 and 5, as type 17 in the state from column 3. Example: an
                        // anchor at 100,200 with offsets 10,-30 spawns the icon at 110,170, with
                        // iconOffsetX 2560 and iconOffsetY -7680.
                        int x = (GameView.actors[anchor].posX >> 8) + GameView.script[row][4];
                        int y = (GameView.actors[anchor].posY >> 8) + GameView.script[row][5];
                        int iconSlot = spawnActorAt(17, GameView.script[row][3], false, x, y);
                        if (iconSlot < 0) {
                            GameData.log("All Actor useing,don't creat helpICON");
                            break;
                        }
                        GameView.actors[iconSlot].iconOffsetX = GameView.script[row][4] << 8;
                        GameView.actors[iconSlot].iconOffsetY = GameView.script[row][5] << 8;
                        GameView.actors[iconSlot].iconId = GameView.script[row][2];
                        GameView.script[row][7] = 99;
                        break;
                    case 21:
                        // A non-negative column 4 names an actor whose pixel position overwrites
                        // columns 1 and 2 in the script matrix itself, so the row keeps those
                        // values afterwards.
                        if (GameView.script[row][4] >= 0) {
                            GameView.script[row][1] = GameView.actors[GameView.script[row][4]].posX >> 8;
                            GameView.script[row][2] = GameView.actors[GameView.script[row][4]].posY >> 8;
                        }
                        // setTarget gets column 5 and whether column 3 is 0. The row then waits at
                        // 1 until GameView.moved is false.
                        SpriteCamera.setTarget(GameView.script[row][1], GameView.script[row][2], GameView.script[row][5], GameView.script[row][3] == 0);
                        GameView.script[row][7] = 1;
                        break;
                    case 22:
                        ScreenEffects.startPreset();
                        // Also waits at 1 until GameView.moved is false.
                        GameView.script[row][7] = 1;
                        break;
                    case 23:
                        // Cases 23 and 24 never set 1. Until the camera arrives the row stays at
                        // 0, is counted as unfinished, and runs its check again on the next call.
                        if (SpriteCamera.isArrivedAt(GameView.script[row][1])) {
                            GameView.script[row][7] = 99;
                        }
                        break;
                    case 24:
                        if (SpriteCamera.isArrived()) {
                            GameView.script[row][7] = 99;
                        }
                        break;
                    case 25:
                        GameView.uiController.closeTalk();
                        GameView.script[row][7] = 99;
                        break;
                    case 26:
                        GameView.uiController.queueMessage(ResourceTables.messages[GameView.script[row][1]]);
                        GameView.script[row][7] = 99;
                        break;
                    case 27:
                        // A column 1 of 1 hides the HUD; any other value shows it.
                        GameView.hudVisible = GameView.script[row][1] != 1;
                        GameView.script[row][7] = 99;
                        break;
                    case 28:
                        GameView.uiController.showOptions(GameView.script[row][1]);
                        GameView.script[row][7] = 99;
                        break;
                    case 29:
                        // As in loadDialog, only the first string of the dialog file is used, but
                        // here it is queued as a message instead of switching mode.
                        String dialogText = ResourceLoader.readStringArray("/dalog_data/" + GameView.script[row][1] + ".t")[0];
                        GameView.uiController.queueMessage(dialogText);
                        GameView.script[row][7] = 99;
                        break;
                    case 30:
                        GameView.uiController.showMarker(GameView.script[row][2], GameView.script[row][1]);
                        // guideQuest keeps the row, which parks at 1 with no check in the polling
                        // switch.
                        GameView.uiController.guideQuest = row;
                        GameView.script[row][7] = 1;
                        break;
                    case 31:
                        // Cases 31 and 32 set the same input lock from column 1.
                        GameView.inputLocked = GameView.script[row][1] == 1;
                        GameView.script[row][7] = 99;
                        break;
                    case 32:
                        GameView.inputLocked = GameView.script[row][1] == 1;
                        GameView.script[row][7] = 99;
                        break;
                    case 33:
                        // Waits at 1 until the polling switch finds the player inside the
                        // rectangle given by columns 1 to 4.
                        GameView.script[row][7] = 1;
                        break;
                    case 34:
                        TaskManager.setTaskState(GameView.script[row][1], GameView.script[row][2]);
                        GameView.script[row][7] = 99;
                        break;
                    case 35:
                        // A wait counter: column 1 holds the limit and column 2 the running count,
                        // advanced by the polling switch.
                        GameView.script[row][7] = 1;
                        break;
                    case 36:
                        // A column 3 of -1 restores the default camera bounds; any other value
                        // sets scroll limits from columns 1 and 2.
                        if (GameView.script[row][3] == -1) {
                            SpriteCamera.resetBounds();
                        } else {
                            SpriteCamera.setScrollLimits(GameView.script[row][1], GameView.script[row][2]);
                        }
                        GameView.script[row][7] = 99;
                        break;
                    case 37:
                        // The id is stored even when negative, but only a non-negative id is
                        // queued.
                        GameData.messageId = GameView.script[row][1];
                        if (GameData.messageId >= 0) {
                            GameView.uiController.queueMessage(ResourceTables.messages[GameData.messageId]);
                        }
                        GameView.script[row][7] = 99;
                        break;
                    case 38:
                        // Spawns the type in column 1, in the state from column 2, at the pixel
                        // position in columns 3 and 4, in layer 200. With no free slot the row
                        // stays at 0 and is tried again.
                        int actorSlot = spawnActorAt(GameView.script[row][1], GameView.script[row][2], false, GameView.script[row][3], GameView.script[row][4]);
                        if (actorSlot < 0) {
                            break;
                        }
                        GameView.actors[actorSlot].triggerIndex = row;
                        GameView.script[row][7] = 1;
                        break;
                    case 39:
                        GameView.actors[GameView.script[row][1]].skipUpdate = GameView.script[row][2] == 1;
                        GameView.script[row][7] = 99;
                        break;
                    case 40:
                        GameView.uiController.showReward(GameView.script[row][1], GameView.script[row][2]);
                        GameView.script[row][7] = 99;
                        break;
                    case 41:
                        // A column 2 of 1 opens the sub screen from column 1; any other value
                        // calls closeSubScreen.
                        if (GameView.script[row][2] == 1) {
                            Demo.game.openSubScreen(GameView.script[row][1]);
                        } else {
                            Demo.game.closeSubScreen();
                        }
                        GameView.script[row][7] = 99;
                        break;
                    case 42:
                        Demo.game.resetStory();
                        GameView.script[row][7] = 99;
                        break;
                    case 43:
                        // Cases 43 and 45 make the same addItem call.
                        GameData.addItem(GameView.script[row][1], GameView.script[row][2]);
                        GameView.script[row][7] = 99;
                        break;
                    case 44:
                        GameData.removeItem(GameView.script[row][1], GameView.script[row][2]);
                        GameView.script[row][7] = 99;
                        break;
                    case 45:
                        GameData.addItem(GameView.script[row][1], GameView.script[row][2]);
                        GameView.script[row][7] = 99;
                        break;
                    case 46:
                        GameView.uiController.showConfirm(1);
                        GameView.script[row][7] = 99;
                        break;
                    case 47:
                        GameView.uiController.queueMessage(ResourceTables.notices[GameView.script[row][1]]);
                        GameView.script[row][7] = 99;
                        break;
                    case 48:
                        GameData.setLevel(GameView.script[row][1]);
                        GameView.heroChanged = true;
                        GameView.statusDirty = true;
                        GameView.script[row][7] = 99;
                        break;
                    case 49:
                        GameView.refresh();
                        GameView.script[row][7] = 99;
                        break;
                    case 50:
                        tickActor(GameView.script[row][1], row);
                        // tickActor runs once here, on the call that starts the row, because the
                        // row then parks at 1.
                        GameView.script[row][7] = 1;
                        break;
                    case 51:
                        GameData.addGold(GameView.script[row][1]);
                        GameView.script[row][7] = 99;
                        break;
                    case 52:
                        GameData.battleDisabled = GameView.script[row][1] == 1;
                        GameView.script[row][7] = 99;
                        break;
                    case 53:
                        GameData.menuDisabled = GameView.script[row][1] == 1;
                        GameView.script[row][7] = 99;
                        break;
                    case 54:
                        GameData.setVariable(GameView.script[row][1], GameView.script[row][2]);
                        GameView.script[row][7] = 99;
                        break;
                    case 55:
                        GameData.addSkill(GameView.script[row][1], GameView.script[row][2], false);
                        GameView.script[row][7] = 99;
                        break;
                    case 56:
                        TaskManager.setTaskState(GameView.script[row][1], GameView.script[row][2]);
                        GameView.script[row][7] = 99;
                        break;
                    case 57:
                        // The checkpoint keeps the raw fixed-point coordinates, not pixels.
                        GameData.checkpointX = GameView.actors[GameView.script[row][1]].posX;
                        GameData.checkpointY = GameView.actors[GameView.script[row][1]].posY;
                        GameData.checkpointZ = GameView.actors[GameView.script[row][1]].posZ;
                        GameView.script[row][7] = 99;
                        break;
                    case 58:
                        // A column 1 of 1 locks story movement; case 59 releases the lock when it
                        // completes.
                        GameView.storyMoveLock = GameView.script[row][1] == 1;
                        UiElement.mode = GameView.script[row][2];
                        GameView.script[row][7] = 99;
                        break;
                    case 59:
                        // Waits at 1; the type change happens in the polling switch.
                        GameView.script[row][7] = 1;
                        break;
                    case 60:
                        // Waits at 1 for the isNearX check in the polling switch.
                        GameView.script[row][7] = 1;
                        break;
                    case 61:
                        // The teach UI loads only while storyTeachSeen is false. Column 1 then
                        // sets the flag, so a 0 lets the UI load again on the next such row.
                        if (!GameView.storyTeachSeen) {
                            UiManager.loadUiFile("JuQingTeach", "GameMainUI", false);
                        }
                        GameView.storyTeachSeen = GameView.script[row][1] == 1;
                        GameView.script[row][7] = 99;
                        break;
                    case 62:
                        if (GameView.levelIndex != GameView.script[row][1]) {
                            GameView.levelIndex = GameView.script[row][1];
                        }
                        GameView.script[row][7] = 99;
                        break;
                    case 63:
                        // Column 1 indexes the flag array, and a column 2 of 1 sets that flag.
                        GameData.switchFlags[GameView.script[row][1]] = GameView.script[row][2] == 1;
                        GameView.script[row][7] = 99;
                        break;
                    case 64:
                        GameData.unlockFlags[GameView.script[row][1]] = GameView.script[row][2] == 1;
                        GameView.script[row][7] = 99;
                        break;
                    case 65:
                        // Works like case 61, but for the shop teach UI and shopTeachSeen.
                        if (!GameView.shopTeachSeen) {
                            UiManager.ensureUiLoaded("ShopTeach");
                        }
                        GameView.shopTeachSeen = GameView.script[row][1] == 1;
                        GameView.script[row][7] = 99;
                        break;
                    case 66:
                        // Typing skip is turned off before autoPlay is set from column 1.
                        TextPager.setSkipTyping(false);
                        GameView.autoPlay = GameView.script[row][1] == 1;
                        GameView.script[row][7] = 99;
                        break;
                    case 67:
                        GameView.specialMode = GameView.script[row][1] == 1;
                        GameView.script[row][7] = 99;
                        break;
                    default:
                        // An unknown command is logged and its row stays at 0, so it is logged
                        // again on each call and its group does not advance.
                        GameData.log("Script err: null command");
                        break;
                }
            }

            // Polls every row that is not done, including one started in this same call; reaching
            // this block stops the group from advancing in this call.
            if (GameView.script[row][7] < 99) {
                switch (GameView.script[row][0]) {
                    case 5:
                        if (!GameView.uiController.dialogActive) {
                            GameView.script[row][7] = 99;
                        }
                        break;
                    case 21:
                        if (!GameView.moved) {
                            GameView.script[row][7] = 99;
                        }
                        break;
                    case 22:
                        if (!GameView.moved) {
                            GameView.script[row][7] = 99;
                        }
                        break;
                    case 33:
                        if (GameView.isPlayerInRect(GameView.script[row][1], GameView.script[row][2], GameView.script[row][3], GameView.script[row][4])) {
                            GameView.script[row][7] = 99;
                        }
                        break;
                    case 35:
                        // The count is compared before it grows. With column 1 at 3 and column 2
                        // at 0, the checks see 0, 1, 2 and 3, so the row completes on the fourth
                        // call (counting the call that started it) and leaves column 2 at 4.
                        if (GameView.script[row][2]++ >= GameView.script[row][1]) {
                            GameView.script[row][7] = 99;
                        }
                        break;
                    case 59:
                        // Completes only once the actor's type differs from column 2: the actor
                        // then takes type column 2 in state column 3, and the movement lock from
                        // case 58 is released. While the type already equals column 2, the row
                        // keeps waiting.
                        if (GameView.actors[GameView.script[row][1]].type == GameView.script[row][2]) {
                        } else {
                            GameView.actors[GameView.script[row][1]].changeType(GameView.script[row][2], GameView.script[row][3]);
                            GameView.storyMoveLock = false;
                            GameView.script[row][7] = 99;
                        }
                        break;
                    case 60:
                        Actor actor = GameView.actors[GameView.script[row][2]];
                        int targetIndex = GameView.script[row][1];
                        // Completes once the actor in column 2 reports isNearX for the index in
                        // column 1.
                        if (actor.isNearX(384, targetIndex)) {
                            GameView.script[row][7] = 99;
                        }
                        break;
                    default:
                        break;
                }
                finished = false;
            }
        }

        // Every row of the group is at 99, so move on to the next group and end the script when no
        // rows are left.
        if (finished) {
            GameView.scriptPos += groupSize;
            if (GameView.scriptPos >= GameView.script.length) {
                clearScript();
            }
        }
    }

    /**
     * Map files use the id padded to three digits: 7 reads /scene/007.map, 42 reads 042, and 1234
     * stays as it is. The map offset and camera bounds are then reset for the new map.
     */
    void loadMap(int mapId) {
        String name = String.valueOf(mapId);
        while (name.length() < 3) {
            name = "0" + name;
        }
        TileMap.loadMap("/scene/" + name + ".map", null);
        GameView.mapOffsetX = 0;
        GameView.mapOffsetY = 0;
        SpriteCamera.resetBounds();
    }

    /**
     * Moves the actor in sourceId onto the fixed-point position of targetId. Only sourceId is
     * checked for presence and use; targetId must hold an Actor.
     */
    void copyActorPosition(int sourceId, int targetId) {
        if (GameView.actors[sourceId] != null) {
            if (GameView.actors[sourceId].flags[3]) {
                GameView.actors[sourceId].posX = GameView.actors[targetId].posX;
                GameView.actors[sourceId].posY = GameView.actors[targetId].posY;
            }
        }
    }

    /**
     * Builds GameView.spawnList from the scene records, then the map records, then a fixed actor
     * table of 396 shorts, then two tables of 66 shorts. A missing file counts as length 0.
     */
    void loadSceneData(int mapId) {
        // GameData.sceneSet picks the scene file, and mapId picks the map file.
        short[] sceneRecords = ResourceLoader.readShortArray("/s_date/" + GameData.sceneSet + ".bin");
        short[] mapRecords = ResourceLoader.readShortArray("/m_s_date/" + mapId + ".bin");

        // fixed actor records, 11 shorts each: type at +0, 20 at +2
        short[] actorTable = new short[396];
        // The 19 types fill the first 19 of the 36 records; the other 17 keep type 0.
        short[] actorTypes = {35, 36, 39, 45, 1, 2, 26, 28, 7, 5, 17, 32, 33, 42, 43, 37, 44, 24, 19};
        for (int i = 0; i < actorTable.length; i += 11) {
            actorTable[i + 2] = 20;
        }
        for (int i = 0; i < actorTypes.length; i++) {
            actorTable[i * 11] = actorTypes[i];
        }

        short[] aTable = new short[66];
        short[] bTable = new short[66];
        // Six records in each table, each with 16 at +0 and 20 at +2.
        for (int i = 0; i < aTable.length; i += 11) {
            aTable[i] = 16;
            aTable[i + 2] = 20;
            bTable[i] = 16;
            bTable[i + 2] = 20;
        }

        this.index = 0;

        int sceneLen = 0;
        if (sceneRecords != null) {
            // sceneLength is updated only when the scene file exists.
            sceneLen = this.sceneLength = sceneRecords.length;
        }

        int mapLen = 0;
        if (mapRecords != null) {
            mapLen = mapRecords.length;
        }

        // Offsets are counted in records of GameView.spawnStride shorts, not in shorts. Take
        // spawnStride 11, 110 shorts of scene data and 220 of map. Then mapOffset and scriptOffset
        // are 10, eventOffset and firstSpawnSlot are 30, and actorCount is (330 + 396) / 11 = 66.
        this.headerOffset = 0 / GameView.spawnStride;
        this.mapOffset = sceneLen / GameView.spawnStride;
        this.scriptOffset = sceneLen / GameView.spawnStride;
        this.eventOffset = (sceneLen + mapLen) / GameView.spawnStride;

        int actorLen = actorTable.length;

        // firstSpawnSlot and actorCount bound the free-slot search of spawnActor and spawnFlash: actor
        // indexes from firstSpawnSlot to actorCount - 1.
        this.firstSpawnSlot = (sceneLen + mapLen) / GameView.spawnStride;
        this.actorCount = (sceneLen + mapLen + actorLen) / GameView.spawnStride;

        int aTableLen = aTable.length;
        int bTableLen = bTable.length;

        // When every length is a multiple of spawnStride, tableOffset is the first record after
        // the actor range, where aTable begins.
        this.tableOffset = this.actorCount;

        // With an actorCount of 66, these slots are 68 to 73, and the effect slots filled next are
        // 74 to 79.
        for (int i = 0; i < this.actorSlots.length; i++) {
            this.actorSlots[i] = this.actorCount + 2 + i;
        }

        for (int i = 0; i < this.effectSlots.length; i++) {
            this.effectSlots[i] = this.actorCount + 2 + i + this.actorSlots.length;
        }

        // In the worked example, the list holds 330 + 396 + 66 + 66 = 858 shorts.
        int totalLen = sceneLen + mapLen + actorLen + aTableLen + bTableLen;
        GameView.spawnList = new short[totalLen];

        int offset = 0;
        // Each arraycopy runs only for a non-empty part, while offset moves on regardless, so a
        // missing file adds nothing.
        if (sceneLen > 0) {
            System.arraycopy(sceneRecords, 0, GameView.spawnList, offset, sceneLen);
        }
        offset += sceneLen;

        if (mapLen > 0) {
            System.arraycopy(mapRecords, 0, GameView.spawnList, offset, mapLen);
        }
        offset += mapLen;

        if (actorLen > 0) {
            System.arraycopy(actorTable, 0, GameView.spawnList, offset, actorLen);
        }
        offset += actorLen;

        if (aTableLen > 0) {
            System.arraycopy(aTable, 0, GameView.spawnList, offset, aTableLen);
        }
        offset += aTableLen;

        if (bTableLen > 0) {
            System.arraycopy(aTable, 0, GameView.spawnList, offset, bTableLen);
        }

        // The camera is handed the final list length.
        SpriteCamera.initFromData(GameView.spawnList.length);
        SpriteCamera.releaseInactive();
    }

    /**
     * While getPosZ() is below 0, posZ advances by velZ pixels, shifted into fixed point, and
     * velZ grows by accelZ on each call. Otherwise the state is reset to 0.
     */
    void tickActor(int actorIndex, int row) {
        Actor actor = GameView.actors[actorIndex];
        if (actor != null) {
            if (actor.flags[3]) {
                if (actor.getPosZ() < 0) {
                    // Example: a velZ of -4 with an accelZ of 1 lowers posZ by 1024 and leaves
                    // velZ at -3 for the next call.
                    actor.posZ += actor.velZ << 8;
                    actor.velZ += actor.accelZ;
                } else {
                    actor.changeState(0, true);
                }
                // frameTimer is cleared and triggerIndex set on every call, whether the actor
                // moved or was reset to state 0.
                GameView.actors[actorIndex].frameTimer = 0;
                GameView.actors[actorIndex].triggerIndex = row;
            }
        }
    }


}

package game;

import android.game.storage.SaveData;
import app.effects.RandomSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The game's data and progress: the heroes, the bag and gold, gates and stages, purchase flags,
 * play time, and the save slots kept in SaveData record stores.
 */
public class GameData {

    // --- Sizes the loader uses ---
    // Animation ids 0..56: the highest the code names is ActorState's type 56.
    static final int animationCount = 57;
    // Image ids of /actor/<id>.png; nothing gives a number, so 100.
    static final int actorImageCount = 100;

    static boolean debugEnabled = false;

    // --- Heroes: 0 修罗 and 1 赛娜 (ResourceTables.heroNames) ---
    static final int HEROES = 2;
    static int currentHero;
    // The actor type a new game's hero starts as (TaskFlow type 0).
    static int baseType = 0;
    static int[] levels = new int[HEROES];
    static int[] hps = new int[HEROES];
    static int[] mps = new int[HEROES];
    // The four attack skills, level 1..5; Actor's damage and the skill panel read them.
    static int[] skillLevels = new int[4];
    // Passive skills read through getSkillLevel: 0 opens locked chests, 4 stops flinching, 5 doubles energy.
    static int[][] abilityLevels = new int[HEROES][6];
    // Weapon form: 0 normal (type 0), 1 龙渊剑 (type 36), 2 屠魔剑 (type 35).
    static int currentWeapon;
    static int difficulty;
    static int selectedSlot;
    static int comboTimer;
    static int selectedSkill = -1;
    static int selectedItem = -1;
    // Pickup buffs in percent: 0 raises attack, 1 raises defense.
    static int[] buffTimers = new int[2];
    static int[] buffValues = new int[2];
    static final int ATTACK = 0, DEFENSE = 1, HP = 2, MP = 3, CRIT = 4, SPEED = 5;
    // Hero stats at level 1 and the gain per level (no numbers in the code: plain ones).
    private static final int[] HERO_BASE = {20, 5, 200, 100, 5, 0};
    private static final int[] HERO_PER_LEVEL = {5, 2, 40, 10, 0, 0};
    static final int MAX_LEVEL = 99;

    // --- Items: columns flags, price, icon, level needed, then the six stats ---
    // Flags: 4 sold in the shop, 16 consumable, 128/256/2048/512/1024 the equipment slots.
    // The code names two items: 104 生命药 and 115 能量药 (their stat is what they restore).
    private static final int[][] ITEMS = new int[116][];
    static {
        // A weapon the equipment shop sells (flags 4 + 128), for the forge and the equip screen.
        ITEMS[0] = new int[]{132, 500, 0, 1, 10, 0, 0, 0, 2, 0};
        ITEMS[104] = new int[]{20, 100, 7, 0, 0, 0, 100, 0, 0, 0};
        ITEMS[115] = new int[]{20, 100, 5, 0, 0, 0, 0, 50, 0, 0};
    }
    private static final int[] NO_ITEM = new int[10];
    // Labels of the six stats in ResourceTables.messages: 攻击 防御 生命 真气 暴击 移动速度.
    private static final int[] STAT_LABELS = {28, 30, 26, 27, 31, 146};
    static final int MAX_STACK = 99;
    static final int maxForgeLevel = 10;
    // The bag. List 0 holds equipment {id, forge level, wearer + 1}; list 1 (inventory) holds stacks {id, count}.
    static final int inventory = 1;
    private static final Vector<int[]> equipment = new Vector<int[]>();
    private static final Vector<int[]> stacks = new Vector<int[]>();
    static int gold;

    // --- Weapons: per form {durability left, repair cost, max durability}; max -1 is unlimited ---
    // The normal weapon (form 0) never wears: only forms 1 and 2 are ever made unlimited. A new
    // rune sword lasts 100 combo steps; a repair costs 2000 gold (ResourceTables.notices[0..2]).
    private static final int[][] NEW_WEAPONS = {{100, 2000, -1}, {100, 2000, 100}, {100, 2000, 100}};
    static int[][] stageLimits = {NEW_WEAPONS[0].clone(), NEW_WEAPONS[1].clone(), NEW_WEAPONS[2].clone()};
    // Clearing 309 and 609 copies column 2 over: the runes' unlimited durability.
    static int[][] unlockLimits = {{100, 2000, -1}, {100, 2000, -1}, {100, 2000, -1}};

    // --- Gates and stages: stage id = gate * 100 + number; gate 7 is home (701) ---
    static final int GATES = 6;
    // The last stage of each gate: 102, 309 and 609 end a gate (their popups follow the gate
    // reward, which shows only on a gate's last stage); gates 4 and 5 are named by no code.
    private static final int[] LAST_STAGES = {102, 209, 309, 409, 509, 609, 701};
    // The stages whose rune fragment the exit waits for: those GameView shows a rune popup after.
    private static final int[] FRAGMENT_LEVELS = {102, 309, 609};
    static boolean[] gateUnlocked = new boolean[GATES];
    static int[] gateTiles = new int[GATES];
    static boolean[] levelsCleared = new boolean[LAST_STAGES.length];
    static boolean[] fragmentsCollected = new boolean[6];
    static boolean trackProgress;
    static int gateId;
    static int homeLevelId = 701;
    static int homeSpawnId;
    // No stage is special unless one is set.
    static int specialMapId = -1;
    static int returnMapId = -1;
    // One shared set of scene records, /s_date/0.bin.
    static int sceneSet = 0;
    // Enemies of the stage still alive (SpriteCamera counts them, Actor.removeSelf counts down); 0 clears the gate.
    static boolean gateCleared;
    static int bossCount;
    static int killCount;
    static int hitsTaken;
    static int lastHitEnemy = -1;
    private static final HashSet<Integer> registeredEnemies = new HashSet<Integer>();
    private static final HashSet<Integer> openedIds = new HashSet<Integer>();
    private static final HashSet<Integer> triggeredIds = new HashSet<Integer>();
    private static final Hashtable<Integer, Integer> levelFlags = new Hashtable<Integer, Integer>();
    static boolean[] switchFlags = new boolean[16];
    static boolean[] unlockFlags = new boolean[16];
    static int[] variables = new int[16];
    static int switchMarker = -1;
    static boolean switchReady;
    static int[] orbitActors = new int[4];
    static int[] orbitRadius = new int[4];
    static int[] orbitAngle = new int[4];
    static int teleportX, teleportY;
    // Checkpoint (script command 57, the skill dash, GameView.syncGameInfo).
    static int checkpointX, checkpointY, checkpointZ, checkpointState, checkpointLevel;
    static int savedHp, savedMp;
    // The hero's placement in the next stage (Actor.warpTo, SpriteCamera.processSprites).
    static int returnX, returnY, savedType, savedState;
    // Collidable (walls stop the hero) unless an exit saved otherwise; a story's passGate saves nothing.
    static boolean savedCollidable = true;
    static boolean lockCamera;
    static boolean battleDisabled, menuDisabled, storeUnlocked, useTutorial, started;
    static int waitTicks;
    static int messageId;

    // --- Purchases (record "BUY_" + saveName, PurchaseFlow.saveState/loadState) ---
    static boolean fullVersionUnlocked, registered, infiniteDurability, ultimateSwordUnlocked, unlimitedSkills;
    static boolean gateOpened, popupShown;
    static int attackMultiplier = 1;

    // --- Play time and save slots ---
    static long playTime;
    private static long lastTick;
    private static long stageStart;
    private static int preparedStage;
    static int hours, minutes, seconds;
    static String saveName = "RXZS";
    static boolean[] slotUsed = new boolean[3];
    // A slot's save date and play time, for the slot list.
    static int[] slotMonth = new int[3], slotDay = new int[3], slotHour = new int[3], slotMinute = new int[3];
    static int[] slotPlayHours = new int[3], slotPlayMinutes = new int[3], slotPlaySeconds = new int[3];

    static void log(Object message) {
        System.out.println(message);
    }

    static int digitCount(int value) {
        return String.valueOf(Math.abs(value)).length();
    }

    // Reads the purchase flags once at start, so the full-version check holds from the first frame.
    static void init() {
        GameView.purchaseFlow.loadState();
    }

    // A new game: level 1 heroes with full HP and MP, an empty bag, no gold, only gate 1 open.
    static void resetPlayer() {
        currentHero = 0;
        currentWeapon = 0;
        gold = 0;
        playTime = 0;
        started = false;
        equipment.removeAllElements();
        stacks.removeAllElements();
        java.util.Arrays.fill(skillLevels, 1);
        for (int hero = 0; hero < HEROES; hero++) {
            levels[hero] = 1;
            java.util.Arrays.fill(abilityLevels[hero], 1);
            hps[hero] = getMaxHp(hero);
            mps[hero] = getMaxMp(hero);
        }
        for (int weapon = 0; weapon < stageLimits.length; weapon++) {
            stageLimits[weapon] = NEW_WEAPONS[weapon].clone();
        }
        java.util.Arrays.fill(gateUnlocked, false);
        gateUnlocked[0] = true;
        java.util.Arrays.fill(levelsCleared, false);
        java.util.Arrays.fill(fragmentsCollected, false);
        openedIds.clear();
        triggeredIds.clear();
        levelFlags.clear();
    }

    // Per-stage counters, cleared before a stage's actors are loaded.
    static void resetStage() {
        bossCount = 0;
        killCount = 0;
        hitsTaken = 0;
        lastHitEnemy = -1;
        registeredEnemies.clear();
        switchMarker = -1;
        switchReady = false;
        teleportX = 0;
        teleportY = 0;
    }

    // The stage's time counts from here; a stage without enemies to kill is clear at once. The game
    // has started once the hero leaves home for the first time (home shows the tutorial until then).
    static void prepareStage() {
        stageStart = playTime;
        gateCleared = bossCount == 0;
        if (GameView.stageId != homeLevelId && preparedStage == homeLevelId) {
            started = true;
        }
        preparedStage = GameView.stageId;
    }

    // Per frame outside play, and after a purchase: HP and MP stay within the maxima, gate tiles follow the gates.
    static void update() {
        for (int hero = 0; hero < HEROES; hero++) {
            setHp(hero, hps[hero]);
            setMp(hero, mps[hero]);
        }
        for (int gate = 0; gate < GATES; gate++) {
            // 5 locked, 1 open, 2 cleared (the next gate is open): GameView.drawStageGrid's images 41, 42, 40.
            gateTiles[gate] = !gateUnlocked[gate] ? 5 : gate + 1 < GATES && gateUnlocked[gate + 1] ? 2 : 1;
        }
    }

    // Per frame of play: counts play time, leaving out gaps of a second or more (pauses, suspends).
    static void tick() {
        long now = System.currentTimeMillis();
        if (lastTick != 0 && now - lastTick < 1000) {
            playTime += now - lastTick;
        }
        lastTick = now;
    }

    // Splits the whole play time (total) or this stage's time into hours, minutes and seconds.
    static void updateTime(boolean total) {
        long time = (total ? playTime : playTime - stageStart) / 1000;
        hours = (int) (time / 3600);
        minutes = (int) (time / 60 % 60);
        seconds = (int) (time % 60);
    }

    // --- Heroes ---

    private static int heroStat(int hero, int stat) {
        int value = HERO_BASE[stat] + HERO_PER_LEVEL[stat] * (levels[hero] - 1);
        for (int i = 0; i < equipment.size(); i++) {
            int[] entry = equipment.elementAt(i);
            if (entry[2] == hero + 1) {
                value += statAtLevel(getBaseStat(entry[0], stat), entry[1]);
            }
        }
        return value;
    }

    static int getLevel(int hero) {
        return levels[hero];
    }

    static void addLevels(int hero, int count) {
        levels[hero] = Math.min(MAX_LEVEL, levels[hero] + count);
    }

    // Script command 48: the current hero's level.
    static void setLevel(int level) {
        levels[currentHero] = Math.min(MAX_LEVEL, level);
    }

    static int getHp(int hero) {
        return hps[hero];
    }

    static int getMaxHp(int hero) {
        return heroStat(hero, HP);
    }

    static void setHp(int hero, int value) {
        hps[hero] = Math.max(0, Math.min(getMaxHp(hero), value));
    }

    static int getMp(int hero) {
        return mps[hero];
    }

    static int getMaxMp(int hero) {
        return heroStat(hero, MP);
    }

    static void setMp(int hero, int value) {
        mps[hero] = Math.max(0, Math.min(getMaxMp(hero), value));
    }

    // A skill takes the whole MP bar, so it is cast only with MP full; purchase 6 lifts the cost.
    static boolean spendSkillMp() {
        if (unlimitedSkills) {
            return true;
        }
        if (mps[currentHero] < getMaxMp(currentHero)) {
            return false;
        }
        mps[currentHero] = 0;
        return true;
    }

    static int getPlayerAttack(int hero) {
        return heroStat(hero, ATTACK) * (100 + buffValues[0]) / 100 * attackMultiplier;
    }

    static int getPlayerDefense(int hero) {
        return heroStat(hero, DEFENSE) * (100 + buffValues[1]) / 100;
    }

    // In percent for Actor.computeDamage: 200 for a critical hit, else 100.
    static int getCritRate(int hero) {
        return RandomSource.chancePercent(heroStat(hero, CRIT)) ? 200 : 100;
    }

    // Subtracted from an enemy's evasion percent.
    static int getAccuracy(int hero) {
        return levels[hero];
    }

    static int getSkillLevel(int hero, int skill) {
        return abilityLevels[hero][skill];
    }

    // Raises an attack skill (or with passive, a passive skill) by count levels, up to 5.
    static void addSkill(int skill, int count, boolean passive) {
        if (passive) {
            abilityLevels[currentHero][skill] = Math.min(5, abilityLevels[currentHero][skill] + count);
        } else {
            skillLevels[skill] = Math.min(5, skillLevels[skill] + count);
        }
    }

    // End of a skill (and of any action sequence): no skill's attack mode stays on.
    static void clearAttackModes() {
        java.util.Arrays.fill(GameView.attackModes, false);
    }

    static void endBuffs() {
        java.util.Arrays.fill(buffTimers, 0);
        java.util.Arrays.fill(buffValues, 0);
    }

    // The hero's actor carries the hero's HP; Actor.init gives other actors theirs.
    static void initStats(Actor actor) {
        if (actor instanceof TaskFlow) {
            actor.hp = getHp(currentHero);
            actor.maxHp = getMaxHp(currentHero);
        }
    }

    // A combo step wears the current weapon by one.
    static void applyMode(int weapon) {
        if (!infiniteDurability && stageLimits[weapon][2] >= 0 && stageLimits[weapon][0] > 0) {
            stageLimits[weapon][0]--;
        }
    }

    static boolean isWeaponWorn() {
        return !infiniteDurability && stageLimits[currentWeapon][2] >= 0 && stageLimits[currentWeapon][0] <= 0;
    }

    // Gold a weapon's repair costs.
    static int getRepairCost(int weapon) {
        return stageLimits[weapon][1];
    }

    // --- Enemies: unitId is the enemy's strength; ranged ones (behavior 4) are frailer but harder to hit ---

    static int getEnemyMaxHp(int unitId, boolean ranged) {
        return (60 + 40 * unitId) * (ranged ? 3 : 4) / 4;
    }

    static int getEnemyDefense(int unitId, boolean ranged) {
        return (2 + 2 * unitId) / (ranged ? 2 : 1);
    }

    static int getEnemyEvasion(int unitId, boolean ranged) {
        return ranged ? 10 : 5;
    }

    static int getEnemyAttack(Actor enemy) {
        return 10 + 5 * enemy.unitId;
    }

    // Counts each enemy slot once per stage (the behaviors SpriteCamera.initFromData counts), for the score.
    static void registerEnemy(Actor actor) {
        int behavior = actor.behavior;
        if (behavior == 3 || behavior == 4 || behavior == 11 || behavior == 24 || behavior == 30 || behavior == 31 || behavior == 32) {
            registeredEnemies.add(actor.myId);
        }
    }

    // The share of the stage's enemies killed, in percent.
    static int getScore() {
        return registeredEnemies.isEmpty() ? 100 : Math.min(100, killCount * 100 / registeredEnemies.size());
    }

    // Grade of the stage just played: 3 from 90 %, 2 from 60 %, else 1.
    static int getStageGrade(int stage) {
        int score = getScore();
        return score >= 90 ? 3 : score >= 60 ? 2 : 1;
    }

    // --- Gates and stages ---

    static int getGateId() {
        return GameView.stageId;
    }

    // The gate of a stage, from 1 (gate 7 is home).
    static int getGateOf(int stage) {
        return stage / 100;
    }

    // -1 for a stage of no gate (0 before the first load).
    static int getLastStage(int stage) {
        int gate = getGateOf(stage);
        return gate >= 1 && gate <= LAST_STAGES.length ? LAST_STAGES[gate - 1] : -1;
    }

    // Opens gate index gate (from 0); getGateOf(stage) is the index of the gate after stage's.
    static void unlockGate(int gate) {
        if (gate < GATES) {
            gateUnlocked[gate] = true;
        }
    }

    static int getFragmentIndex(int level) {
        for (int i = 0; i < FRAGMENT_LEVELS.length; i++) {
            if (FRAGMENT_LEVELS[i] == level) {
                return i + 1;
            }
        }
        return 0;
    }

    static boolean isFragmentLevel(int level) {
        return getFragmentIndex(level) > 0;
    }

    static void setLevelFlag(int level, int flag) {
        levelFlags.put(level, flag);
    }

    static void markOpened(int id) {
        openedIds.add(GameView.stageId * 1000 + id);
    }

    static boolean isOpened(int id) {
        return openedIds.contains(GameView.stageId * 1000 + id);
    }

    static void markTriggered(int id) {
        triggeredIds.add(GameView.stageId * 1000 + id);
    }

    // Type-24 drop state: 0 gives item 104, 1 gives item 115 (Actor.updateItem).
    static int getDropState(int item) {
        return item == 115 ? 1 : 0;
    }

    // A floor switch (Actor.updateSwitch) is set, and the actor it guards, its record's
    // spawnParams[0] (0 for none), leaves the stage: a barrier opens.
    static void activateSwitch(Actor plate) {
        switchFlags[plate.counter1] = true;
        switchReady = false;
        Actor guarded = GameView.actors[plate.spawnParams[0]];
        if (plate.spawnParams[0] > 0 && guarded != null) {
            guarded.flags[3] = false;
        }
    }

    static void setVariable(int index, int value) {
        variables[index] = value;
    }

    // --- Items ---

    private static int[] item(int id) {
        return id >= 0 && id < ITEMS.length && ITEMS[id] != null ? ITEMS[id] : NO_ITEM;
    }

    static int getItemCount() {
        return ITEMS.length;
    }

    static int getFlags(int id) {
        return item(id)[0];
    }

    static boolean isEquipment(int id) {
        return (getFlags(id) & 0x780) != 0;
    }

    static boolean isSellable(int id) {
        return (getFlags(id) & 4) != 0;
    }

    static int getMaxStack(int id) {
        return isEquipment(id) ? 1 : MAX_STACK;
    }

    static int getBuyValue(int id) {
        return item(id)[1];
    }

    static int getSellValue(int id) {
        return item(id)[1] / 2;
    }

    static int getIconIndex(int id) {
        return item(id)[2];
    }

    static int getBaseStat(int id, int stat) {
        return item(id)[4 + stat];
    }

    // A stat of equipment forged to level: +10 % of the base per level.
    static int statAtLevel(int base, int level) {
        return base * (10 + level) / 10;
    }

    static String getItemName(int id) {
        return ResourceTables.resNames[id];
    }

    static String getItemDescription(int id) {
        return ResourceTables.resAbouts[id];
    }

    static boolean hasName(int id) {
        return ResourceTables.resNames != null && id >= 0 && id < ResourceTables.resNames.length && ResourceTables.resNames[id].length() > 0;
    }

    // Name, forge level and stats, then the description, as the shop and forge screens ask.
    static String getItemInfo(int id, int level, boolean withName, boolean withStats, boolean withDescription) {
        StringBuffer text = new StringBuffer();
        if (withName) {
            text.append(getItemName(id)).append(' ');
        }
        if (withStats) {
            if (level > 0) {
                text.append(ResourceTables.messages[25]).append(level).append(' ');
            }
            for (int stat = 0; stat < STAT_LABELS.length; stat++) {
                int value = statAtLevel(getBaseStat(id, stat), level);
                if (value != 0) {
                    text.append(ResourceTables.messages[STAT_LABELS[stat]]).append('+').append(value).append(' ');
                }
            }
        }
        if (withDescription) {
            text.append(getItemDescription(id));
        }
        return text.length() > 0 ? text.toString() : ResourceTables.messages[24];
    }

    // HP an item restores (drawn with the red potion icon).
    static int primaryBonus(int id) {
        return isEquipment(id) ? 0 : getBaseStat(id, HP);
    }

    // MP an item restores.
    static int secondaryBonus(int id) {
        return isEquipment(id) ? 0 : getBaseStat(id, MP);
    }

    static boolean isBonusItem(int id) {
        return primaryBonus(id) > 0 || secondaryBonus(id) > 0;
    }

    // The amount a floating "获得"/"使用" text shows: what an item restores, else the value itself.
    static int bonusValue(int value) {
        return isBonusItem(value) ? primaryBonus(value) + secondaryBonus(value) : value;
    }

    private static Vector<int[]> list(int list) {
        return list == 0 ? equipment : stacks;
    }

    static int getListSize(int list) {
        return list(list).size();
    }

    static short getItemAt(int list, int index) {
        return (short) list(list).elementAt(index)[0];
    }

    // A stack's count, or in list 0 the forge level.
    static int getCount(int list, int index) {
        return list(list).elementAt(index)[1];
    }

    static int indexOf(int list, int id) {
        for (int i = 0; i < getListSize(list); i++) {
            if (getItemAt(list, i) == id) {
                return i;
            }
        }
        return -1;
    }

    static int countOf(int id) {
        int count = 0;
        for (int i = 0; i < equipment.size(); i++) {
            if (equipment.elementAt(i)[0] == id) {
                count++;
            }
        }
        int index = indexOf(inventory, id);
        return index < 0 ? count : count + getCount(inventory, index);
    }

    // Equipment takes one entry per piece; other items stack up to getMaxStack, and more is dropped.
    // Running collect quests are checked once the quest tables are loaded.
    static void addItem(int id, int count) {
        if (isEquipment(id)) {
            for (int i = 0; i < count; i++) {
                equipment.addElement(new int[]{id, 0, 0});
            }
        } else {
            int index = indexOf(inventory, id);
            if (index < 0) {
                stacks.addElement(new int[]{id, 0, 0});
                index = stacks.size() - 1;
            }
            int[] stack = stacks.elementAt(index);
            stack[1] = Math.min(getMaxStack(id), stack[1] + count);
        }
        if (TaskManager.tasks != null) {
            TaskManager.checkTaskProgress();
        }
    }

    static void removeItem(int id, int count) {
        for (int i = equipment.size() - 1; i >= 0 && count > 0 && isEquipment(id); i--) {
            if (equipment.elementAt(i)[0] == id) {
                equipment.removeElementAt(i);
                count--;
            }
        }
        int index = indexOf(inventory, id);
        if (index >= 0 && count > 0) {
            int[] stack = stacks.elementAt(index);
            stack[1] -= count;
            if (stack[1] <= 0) {
                stacks.removeElementAt(index);
            }
        }
        // A finished collect quest whose items are gone runs again.
        if (TaskManager.tasks != null) {
            TaskManager.recheckCollectTasks();
        }
    }

    // Forges the equipment in list-0 slot one level up, to maxForgeLevel.
    static void upgradeItem(int slot) {
        int[] entry = equipment.elementAt(slot);
        entry[1] = Math.min(maxForgeLevel, entry[1] + 1);
    }

    static int getUpgradeCost(int level) {
        return 500 * (level + 1);
    }

    static boolean canUse(int hero, int id) {
        return isEquipment(id) && levels[hero] >= item(id)[3];
    }

    // Puts an equipment item on the hero, taking it into the bag first when it is new; the piece
    // it replaces in the same slot goes back to the bag. False when the hero cannot use it.
    static boolean equipItem(int hero, int id, boolean isNew) {
        if (isNew) {
            addItem(id, 1);
        }
        int slot = equipment.size() - 1;
        while (slot >= 0 && (equipment.elementAt(slot)[0] != id || equipment.elementAt(slot)[2] != 0)) {
            slot--;
        }
        if (slot < 0 || !canUse(hero, id)) {
            return false;
        }
        for (int i = 0; i < equipment.size(); i++) {
            int[] worn = equipment.elementAt(i);
            if (worn[2] == hero + 1 && (getFlags(worn[0]) & getFlags(id) & 0x780) != 0) {
                worn[2] = 0;
            }
        }
        equipment.elementAt(slot)[2] = hero + 1;
        return true;
    }

    // --- Gold ---

    static boolean canAfford(int amount) {
        return gold >= amount;
    }

    // Spends only when there is enough; returns whether it did.
    static boolean spendGold(int amount) {
        if (!canAfford(amount)) {
            return false;
        }
        gold -= amount;
        return true;
    }

    static void addGold(int amount) {
        gold += amount;
    }

    // --- Records: one record per SaveData store, as SmsBilling keeps its credits ---

    static byte[] readRecord(String name) {
        SaveData store = SaveData.open(name, true);
        byte[] data = store.getSaveNum() > 0 ? store.loadBytes(1) : null;
        store.close();
        return data;
    }

    static void writeRecord(String name, byte[] data) {
        SaveData store = SaveData.open(name, true);
        if (store.getSaveNum() > 0) {
            store.saveBytes(1, data, 0, data.length);
        } else {
            store.appendBytes(data, 0, data.length);
        }
        store.close();
    }

    private static void writeInts(DataOutputStream out, int[] values) throws IOException {
        for (int i = 0; i < values.length; i++) {
            out.writeInt(values[i]);
        }
    }

    private static void readInts(DataInputStream in, int[] values) throws IOException {
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readInt();
        }
    }

    private static void writeFlags(DataOutputStream out, boolean[] values) throws IOException {
        for (int i = 0; i < values.length; i++) {
            out.writeBoolean(values[i]);
        }
    }

    private static void readFlags(DataInputStream in, boolean[] values) throws IOException {
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readBoolean();
        }
    }

    private static void writeList(DataOutputStream out, Vector<int[]> list) throws IOException {
        out.writeInt(list.size());
        for (int i = 0; i < list.size(); i++) {
            writeInts(out, list.elementAt(i));
        }
    }

    private static void readList(DataInputStream in, Vector<int[]> list) throws IOException {
        list.removeAllElements();
        for (int i = in.readInt(); i > 0; i--) {
            int[] entry = new int[3];
            readInts(in, entry);
            list.addElement(entry);
        }
    }

    /**
     * Store "<saveName>-ID=<slot>": save date (month, day, hour, minute), play time, stage, hero,
     * skills, gold, gates, runes and weapons. Store "<saveName>-Bag-ID=<slot>": the two bag lists.
     */
    static void save(int slot) {
        try {
            Calendar now = Calendar.getInstance();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            writeInts(out, new int[]{now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)});
            out.writeLong(playTime);
            writeInts(out, new int[]{GameView.stageId, currentHero, currentWeapon, gold});
            writeInts(out, levels);
            writeInts(out, hps);
            writeInts(out, mps);
            writeInts(out, skillLevels);
            for (int hero = 0; hero < HEROES; hero++) {
                writeInts(out, abilityLevels[hero]);
            }
            for (int weapon = 0; weapon < stageLimits.length; weapon++) {
                writeInts(out, stageLimits[weapon]);
            }
            writeFlags(out, gateUnlocked);
            writeFlags(out, levelsCleared);
            writeFlags(out, fragmentsCollected);
            writeRecord(saveName + "-ID=" + slot, bytes.toByteArray());
            bytes = new ByteArrayOutputStream();
            out = new DataOutputStream(bytes);
            writeList(out, equipment);
            writeList(out, stacks);
            writeRecord(saveName + "-Bag-ID=" + slot, bytes.toByteArray());
        } catch (IOException e) {
            log("save " + slot + ": " + e);
        }
        loadSlot(slot);
    }

    // Reads a slot's date and play time for the slot list; a missing store leaves the slot unused.
    static void loadSlot(int slot) {
        byte[] data = readRecord(saveName + "-ID=" + slot);
        slotUsed[slot] = data != null;
        if (data == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            slotMonth[slot] = in.readInt();
            slotDay[slot] = in.readInt();
            slotHour[slot] = in.readInt();
            slotMinute[slot] = in.readInt();
            long time = in.readLong() / 1000;
            slotPlayHours[slot] = (int) (time / 3600);
            slotPlayMinutes[slot] = (int) (time / 60 % 60);
            slotPlaySeconds[slot] = (int) (time % 60);
        } catch (IOException e) {
            slotUsed[slot] = false;
        }
    }

    // Restores a saved game, and its stage as GameView.stageId; a missing slot changes nothing.
    static void loadGame(int slot) {
        byte[] data = readRecord(saveName + "-ID=" + slot);
        byte[] bag = readRecord(saveName + "-Bag-ID=" + slot);
        if (data == null || bag == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            in.skipBytes(16);
            playTime = in.readLong();
            GameView.stageId = in.readInt();
            currentHero = in.readInt();
            currentWeapon = in.readInt();
            gold = in.readInt();
            readInts(in, levels);
            readInts(in, hps);
            readInts(in, mps);
            readInts(in, skillLevels);
            for (int hero = 0; hero < HEROES; hero++) {
                readInts(in, abilityLevels[hero]);
            }
            for (int weapon = 0; weapon < stageLimits.length; weapon++) {
                readInts(in, stageLimits[weapon]);
            }
            readFlags(in, gateUnlocked);
            readFlags(in, levelsCleared);
            readFlags(in, fragmentsCollected);
            in = new DataInputStream(new ByteArrayInputStream(bag));
            readList(in, equipment);
            readList(in, stacks);
            started = true;
        } catch (IOException e) {
            log("load " + slot + ": " + e);
        }
    }

    // Store "<saveName>-Reward-ID=<slot>": the daily reward's last claim date, streak day and done marks.
    static void saveReward(int slot) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            writeInts(out, new int[]{GameView.rewardDay, GameView.rewardMonth, GameView.rewardYear, GameView.currentDayIndex});
            out.writeBoolean(GameView.dayRewarded);
            writeFlags(out, GameView.slotDone);
            writeRecord(saveName + "-Reward-ID=" + slot, bytes.toByteArray());
        } catch (IOException e) {
            log("saveReward: " + e);
        }
    }

    static void loadReward(int slot) {
        byte[] data = readRecord(saveName + "-Reward-ID=" + slot);
        if (data == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            GameView.rewardDay = in.readInt();
            GameView.rewardMonth = in.readInt();
            GameView.rewardYear = in.readInt();
            GameView.currentDayIndex = in.readInt();
            GameView.dayRewarded = in.readBoolean();
            readFlags(in, GameView.slotDone);
        } catch (IOException e) {
            log("loadReward: " + e);
        }
    }
}

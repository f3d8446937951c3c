/*
 * Tracks quest tasks in static tables read from binary data files and moves each one through
 * numbered states: 1 as set by openNextTasks, 2 running, 3 goals met and 4 completed. Game events
 * drive it: advanceTask starts a task, logKillEnemy lowers kill counts, and checkTaskProgress and
 * recheckCollectTasks compare goals with GameData item counts. completeTaskTarget pays the rewards
 * and opens follow-up tasks. The per-task item, award and kill tables store (id, count) pairs.
 * Separately, showMessage and drawMessages keep ten text slots that scroll up through a strip at
 * the bottom of the screen.
 */
package game;

import app.effects.BitmapFont;
import app.effects.ResourceLoader;
import app.effects.ScreenEffects;
import java.lang.reflect.Array;

public class TaskManager {

    // Six ints per task: state, type, ..., reward item, reward gold
    static int[] tasks;
    /**
     * Both kill tables come from the same file. getKillGoal reads counts from killTotals, while
     * reduceKillCount lowers only killRemaining, so the goal and what is left stay apart.
     */
    static short[][] killTotals;
    static short[][] killRemaining;
    /**
     * Slot of the most recently shown message, used by showMessage to space the next one; it
     * starts at slot 0.
     */
    static int lastMessage;
    private static int[][] nextTasks;
    private static short[][] awards;
    private static short[][] findItems;
    // Per message slot: active flag and current y position
    static int[][] messageSlots;
    static String[] messageTexts;

    static {
        // Ten message slots, each holding an active flag and a y position, with one text per slot
        // in messageTexts.
        int[] dimensions = {10, 2};
        messageSlots = (int[][]) Array.newInstance(int.class, dimensions);
        messageTexts = new String[10];
    }

    /**
     * Every other lookup reads arrays filled here and in loadTaskFiles, so both must run before
     * tasks are used.
     */
    static void loadKillData() {
        tasks = ResourceLoader.readIntArray("/data/TaskData.bin");
        killTotals = ResourceLoader.readShortMatrix("/data/KillEnemy.bin");
        killRemaining = ResourceLoader.readShortMatrix("/data/KillEnemy.bin");
    }

    static int getAwardCount(int taskId, int entry) {
        // Award rows hold (itemId, count) pairs, so entry 2 reads index 5; an entry past the end
        // gives -1.
        return entry >= getAwardEntryCount(taskId) ? -1 : (int) getAwardArray()[taskId][(entry * 2) + 1];
    }

    static int getAwardEntryCount(int taskId) {
        return getAwardArray()[taskId].length / 2;
    }

    static String getTaskName(int taskId) {
        return ResourceTables.taskData[taskId][0][0];
    }

    static int getTaskState(int taskId) {
        return tasks[taskId * 6];
    }

    static String[] getTaskHints(int taskId) {
        return ResourceTables.taskData[taskId][4];
    }

    // Finished collection tasks fall back to running when items are missing again
    static void recheckCollectTasks() {
        for (int taskId = 0; taskId < getTaskCount(); taskId++) {
            if (getTaskState(taskId) == 3) {
                switch (getTaskType(taskId)) {
                    case 1:
                        // The break stops at the first missing item, so one shortfall moves the
                        // task back to state 2 and queues only one message.
                        for (int entry = 0; entry < getNeedEntryCount(taskId); entry++) {
                            if (GameData.countOf(getTaskNeedId(taskId, entry)) < getTaskNeedCount(taskId, entry)) {
                                setTaskState(taskId, 2);
                                break;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    static int getTaskNeedCount(int taskId, int entry) {
        return entry >= getNeedEntryCount(taskId) ? -1 : (int) getFindItemArray()[taskId][(entry * 2) + 1];
    }

    static int getTaskType(int taskId) {
        return getTaskArray()[(taskId * 6) + 1];
    }

    static int getTaskReward(int taskId) {
        return getTaskArray()[(taskId * 6) + 4];
    }

    private static int[] getTaskArray() {
        return tasks;
    }

    private static short[][] getAwardArray() {
        return awards;
    }

    private static short[][] getFindItemArray() {
        return findItems;
    }

    private static short[][] getKillTotalArray() {
        return killTotals;
    }

    private static short[][] getKillRemainingArray() {
        return killRemaining;
    }

    static void drawMessages() {
        for (int slot = 0; slot < messageSlots.length; slot++) {
            if (messageSlots[slot][0] == 1) {
                // Text shows only inside the 60-pixel strip from y 324 to 384 across the 640-pixel
                // width.
                ScreenEffects.setClip(GameView.graphics, 0, 324, 640, 60);
                // Centred: the touch pad's action button covers the bottom right corner.
                ScreenEffects.drawTextAt(GameView.graphics, messageTexts[slot], 16777215, 320, messageSlots[slot][1], 17);
                // Each draw moves the message up 2 pixels.
                messageSlots[slot][1] -= 2;
                // The slot frees only once y falls below minus one line height plus 4, well above
                // the visible strip.
                if (messageSlots[slot][1] < (-(BitmapFont.lineHeight + 4))) {
                    messageSlots[slot][0] = 0;
                }
            }
        }
    }

    /**
     * Removes each needed item in its stated count, then rechecks the finished collection tasks,
     * since one of them may need the items just taken.
     */
    static void takeNeedItems(int taskId) {
        for (int entry = 0; entry < getNeedEntryCount(taskId); entry++) {
            GameData.removeItem(getTaskNeedId(taskId, entry), getTaskNeedCount(taskId, entry));
        }
        recheckCollectTasks();
    }

    static void giveAwards(int taskId) {
        int count = getAwardEntryCount(taskId);
        for (int entry = 0; entry < count; entry++) {
            GameData.addItem(getAwardId(taskId, entry), getAwardCount(taskId, entry));
        }
    }

    private static int[][] getNextTaskArray() {
        return nextTasks;
    }

    static int getNeedEntryCount(int taskId) {
        return getFindItemArray()[taskId].length / 2;
    }

    static int getTaskNeedId(int taskId, int entry) {
        return entry >= getNeedEntryCount(taskId) ? -1 : (int) getFindItemArray()[taskId][entry * 2];
    }

    /**
     * Follow-up ids below 0 are skipped; the others go to state 1 whatever state they had.
     */
    static void openNextTasks(int taskId) {
        int count = getNextTaskCount(taskId);
        for (int entry = 0; entry < count; entry++) {
            int nextTaskId = getNextTaskId(taskId, entry);
            if (nextTaskId >= 0) {
                setTaskState(nextTaskId, 1);
            }
        }
    }

    static int getAwardId(int taskId, int entry) {
        return entry >= getAwardEntryCount(taskId) ? -1 : (int) getAwardArray()[taskId][entry * 2];
    }

    private static int getKillGoal(int taskId, int entry) {
        return entry >= getKillEntryCount(taskId) ? -1 : (int) getKillTotalArray()[taskId][(entry * 2) + 1];
    }

    private static int getKillEnemyId(int taskId, int entry) {
        return entry >= getKillEntryCount(taskId) ? -1 : (int) getKillRemainingArray()[taskId][entry * 2];
    }

    private static int getKillEntryCount(int taskId) {
        return getKillRemainingArray()[taskId].length / 2;
    }

    /**
     * The state is set to 4 first so that recheckCollectTasks inside takeNeedItems, which only looks
     * at state 3, cannot send this task back to running.
     */
    static void completeTaskTarget(int taskId) {
        setTaskState(taskId, 4);
        openNextTasks(taskId);
        switch (getTaskType(taskId)) {
            case 1:
                takeNeedItems(taskId);
                break;
            default:
                break;
        }
        // Gold is added and announced only when positive. The reward item column adds one item
        // when above 0, and then every award pair is paid.
        int gold = getTaskRewardGold(taskId);
        if (gold > 0) {
            GameData.addGold(gold);
            GameView.uiController.queueMessage(ResourceTables.messages[77] + gold + "金币");
        }
        int reward = getTaskReward(taskId);
        if (reward > 0) {
            GameData.addItem(reward, 1);
        }
        giveAwards(taskId);
    }

    static int getTaskRewardGold(int taskId) {
        return getTaskArray()[(taskId * 6) + 5];
    }

    /**
     * Type 1 runs and is checked at once, so items already held finish it in the same call; type 2
     * goes straight to state 3, and all other types start running.
     */
    static void advanceTask(int taskId) {
        switch (getTaskType(taskId)) {
            case 1:
                setTaskState(taskId, 2);
                checkTaskProgress();
                return;
            case 2:
                setTaskState(taskId, 3);
                return;
            default:
                setTaskState(taskId, 2);
                return;
        }
    }

    static String[] getTaskExtras(int taskId) {
        return ResourceTables.taskData[taskId][3];
    }

    static int getTaskCount() {
        return tasks.length / 6;
    }

    static String getTaskMessage(int taskId, int enemyId) {
        String message = null;
        int entry = 0;
        while (true) {
            if (entry >= getKillEntryCount(taskId)) {
                break;
            } else if (getKillEnemyId(taskId, entry) == enemyId) {
                // The count shown is goal minus remaining, so a goal of 5 with 2 left shows 3 of
                // 5. When the enemy is not in the task's list the result is null, which
                // showMessage ignores.
                message = new StringBuffer().append(ResourceTables.npcNames[getKillEnemyId(taskId, entry)]).append(ResourceTables.symbols[13]).append(getKillGoal(taskId, entry) - getKillRemaining(taskId, entry)).append(ResourceTables.symbols[14]).append(getKillGoal(taskId, entry)).toString();
                break;
            } else {
                entry++;
            }
        }
        return message;
    }

    static int getNextTaskCount(int taskId) {
        return getNextTaskArray()[taskId].length;
    }

    static void loadTaskFiles() {
        nextTasks = ResourceLoader.readIntMatrix("/data/TaskNewLife.bin");
        awards = ResourceLoader.readShortMatrix("/data/TaskAwardRes.bin");
        findItems = ResourceLoader.readShortMatrix("/data/TaskFindRes.bin");
    }

    private static int getKillRemaining(int taskId, int entry) {
        return entry >= getKillEntryCount(taskId) ? -1 : (int) getKillRemainingArray()[taskId][(entry * 2) + 1];
    }

    /**
     * Only running kill tasks (type 3) count the kill. Each entry with this enemy id loses one and
     * shows the progress line, and the check inside reduceKillCount can move the task to state 3.
     */
    static void logKillEnemy(int enemyId) {
        GameData.log("死亡身份：" + enemyId);
        for (int taskId = 0; taskId < getTaskCount(); taskId++) {
            if (getTaskState(taskId) == 2 && getTaskType(taskId) == 3) {
                GameData.log("任务ID：" + taskId);
                for (int entry = 0; entry < getKillEntryCount(taskId); entry++) {
                    GameData.log("任务击杀身份=" + getKillEnemyId(taskId, entry));
                    if (getKillEnemyId(taskId, entry) == enemyId) {
                        reduceKillCount(taskId, entry, 1);
                        showMessage(getTaskMessage(taskId, enemyId));
                    }
                }
            }
        }
    }

    static String[] getTaskLabels(int taskId) {
        return ResourceTables.taskData[taskId][1];
    }

    // Running tasks whose goals are all met become finished; an unfinished one does not stop the
    // check.
    static void checkTaskProgress() {
        // The labelled continue skips a task at its first unmet goal; only types 1 and 3 are
        // checked here.
        nextTask:
        for (int taskId = 0; taskId < getTaskCount(); taskId++) {
            if (getTaskState(taskId) == 2) {
                switch (getTaskType(taskId)) {
                    case 1:
                        for (int entry = 0; entry < getNeedEntryCount(taskId); entry++) {
                            if (GameData.countOf(getTaskNeedId(taskId, entry)) < getTaskNeedCount(taskId, entry)) {
                                continue nextTask;
                            }
                        }
                        setTaskState(taskId, 3);
                        break;
                    case 3:
                        for (int entry = 0; entry < getKillEntryCount(taskId); entry++) {
                            if (getKillRemaining(taskId, entry) > 0) {
                                continue nextTask;
                            }
                        }
                        setTaskState(taskId, 3);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Takes the first free slot; with all ten busy, or with null text, nothing is shown.
     */
    static void showMessage(String text) {
        if (text != null) {
            for (int slot = 0; slot < messageSlots.length; slot++) {
                if (messageSlots[slot][0] == 0) {
                    messageTexts[slot] = text;
                    messageSlots[slot][0] = 1;
                    messageSlots[slot][1] = 384;
                    // Keep a line's height of space below the previous message
                    if (384 - messageSlots[lastMessage][1] <= BitmapFont.lineHeight + 4) {
                        messageSlots[slot][1] = BitmapFont.lineHeight + 4 + 384 - (384 - messageSlots[lastMessage][1]);
                    }
                    lastMessage = slot;
                    return;
                }
            }
        }
    }

    /**
     * Queues the message for the new state before writing it; states 4 and others are silent.
     */
    static void setTaskState(int taskId, int state) {
        switch (state) {
            case 2:
                GameView.uiController.queueMessage(ResourceTables.messages[132] + getTaskName(taskId));
                // Task 0's state is read before this call writes the new state, so setting task 0
                // itself to 2 shows the banner only if it was already running.
                if (getTaskState(0) == 2) {
                    GameView.uiController.clearBanner();
                    GameView.uiController.showBanner(ResourceTables.messages[159], -1);
                    break;
                }
                break;
            case 3:
                if (getTaskType(taskId) == 2) {
                    GameView.uiController.queueMessage(ResourceTables.messages[132] + getTaskName(taskId));
                    break;
                } else {
                    GameView.uiController.queueMessage(getTaskName(taskId) + ResourceTables.messages[133]);
                    break;
                }
            case 4:
                break;
            default:
                break;
        }
        tasks[taskId * 6] = state;
    }

    static int getNextTaskId(int taskId, int entry) {
        return entry >= getNextTaskCount(taskId) ? -1 : getNextTaskArray()[taskId][entry];
    }

    /**
     * The count is clamped at 0, so 1 minus 3 stays 0, and progress is then checked for every
     * running task.
     */
    static void reduceKillCount(int taskId, int entry, int amount) {
        int column = 1 + (entry * 2);
        killRemaining[taskId][column] = (short) (killRemaining[taskId][column] - amount);
        if (killRemaining[taskId][1 + (entry * 2)] < 0) {
            killRemaining[taskId][1 + (entry * 2)] = 0;
        }
        checkTaskProgress();
    }
}

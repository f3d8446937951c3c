package game;

import app.effects.BitmapFont;
import app.effects.ResourceLoader;
import app.effects.ScreenEffects;
import java.lang.reflect.Array;

/**
 * Task state lives in tasks. The states used here are 1, 2 (running), 3 (finished) and 4, which
 * completeTaskTarget sets when it hands out rewards.
 */
public class TaskManager {

    // Six ints per task: state, type, ..., reward item, reward gold
    static int[] tasks;
    static short[][] killTotals;
    static short[][] killRemaining;
    static int lastMessage;
    private static int[][] nextTasks;
    private static short[][] awards;
    private static short[][] findItems;
    // Per message slot: active flag and current y position
    static int[][] messageSlots;
    static String[] messageTexts;

    static {
        // Ten message slots of two ints each.
        int[] dimensions = {10, 2};
        messageSlots = (int[][]) Array.newInstance(int.class, dimensions);
        messageTexts = new String[10];
    }

    /**
     * Both kill tables come from the same file. killTotals keeps the goal counts, and
     * killRemaining is counted down by reduceKillCount.
     */
    static void loadKillData() {
        tasks = ResourceLoader.readIntArray("/data/TaskData.bin");
        killTotals = ResourceLoader.readShortMatrix("/data/KillEnemy.bin");
        killRemaining = ResourceLoader.readShortMatrix("/data/KillEnemy.bin");
    }

    /**
     * These tables hold (id, count) pairs, so entry k sits at 2k and 2k + 1, and there are length
     * / 2 entries. A k past the end returns -1.
     */
    static int getAwardCount(int index, int index2) {
        return index2 >= getAwardEntryCount(index) ? -1 : (int) getAwardArray()[index][(index2 * 2) + 1];
    }

    static int getAwardEntryCount(int index) {
        return getAwardArray()[index].length / 2;
    }

    static String getTaskName(int index) {
        return ResourceTables.taskData[index][0][0];
    }

    static int getTaskState(int index) {
        return tasks[index * 6];
    }

    static String[] getTaskHints(int index) {
        return ResourceTables.taskData[index][4];
    }

    // Finished collection tasks fall back to running when items are missing again
    static void recheckCollectTasks() {
        for (int e = 0; e < getTaskCount(); e++) {
            if (getTaskState(e) == 3) {
                switch (getTaskType(e)) {
                    case 1:
                        for (int e2 = 0; e2 < getNeedEntryCount(e); e2++) {
                            if (GameData.countOf(getTaskNeedId(e, e2)) < getTaskNeedCount(e, e2)) {
                                setTaskState(e, 2);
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

    static int getTaskNeedCount(int index, int index2) {
        return index2 >= getNeedEntryCount(index) ? -1 : (int) getFindItemArray()[index][(index2 * 2) + 1];
    }

    static int getTaskType(int index) {
        return getTaskArray()[(index * 6) + 1];
    }

    static int getTaskReward(int index) {
        return getTaskArray()[(index * 6) + 4];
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
        for (int e = 0; e < messageSlots.length; e++) {
            if (messageSlots[e][0] == 1) {
                ScreenEffects.setClip(GameView.graphics, 0, 324, 640, 60);
                // Centred: the touch pad's action button covers the bottom right corner.
                ScreenEffects.drawTextAt(GameView.graphics, messageTexts[e], 16777215, 320, messageSlots[e][1], 17);
                messageSlots[e][1] -= 2;
                // Messages rise 2 per call. A slot is freed once its y drops below -(lineHeight +
                // 4).
                if (messageSlots[e][1] < (-(BitmapFont.lineHeight + 4))) {
                    messageSlots[e][0] = 0;
                }
            }
        }
    }

    static void takeNeedItems(int index) {
        for (int e = 0; e < getNeedEntryCount(index); e++) {
            GameData.removeItem(getTaskNeedId(index, e), getTaskNeedCount(index, e));
        }
        // Other finished collection tasks that needed the same items may drop back to running.
        recheckCollectTasks();
    }

    static void giveAwards(int index) {
        int e = getAwardEntryCount(index);
        for (int e2 = 0; e2 < e; e2++) {
            GameData.addItem(getAwardId(index, e2), getAwardCount(index, e2));
        }
    }

    private static int[][] getNextTaskArray() {
        return nextTasks;
    }

    static int getNeedEntryCount(int index) {
        return getFindItemArray()[index].length / 2;
    }

    static int getTaskNeedId(int index, int index2) {
        return index2 >= getNeedEntryCount(index) ? -1 : (int) getFindItemArray()[index][index2 * 2];
    }

    /**
     * Tasks listed for this one return to state 1; negative ids are skipped.
     */
    static void openNextTasks(int index) {
        int e = getNextTaskCount(index);
        for (int e2 = 0; e2 < e; e2++) {
            int recordId = getNextTaskId(index, e2);
            if (recordId >= 0) {
                setTaskState(recordId, 1);
            }
        }
    }

    static int getAwardId(int index, int index2) {
        return index2 >= getAwardEntryCount(index) ? -1 : (int) getAwardArray()[index][index2 * 2];
    }

    private static int getKillGoal(int index, int index2) {
        return index2 >= getKillEntryCount(index) ? -1 : (int) getKillTotalArray()[index][(index2 * 2) + 1];
    }

    private static int getKillEnemyId(int index, int index2) {
        return index2 >= getKillEntryCount(index) ? -1 : (int) getKillRemainingArray()[index][index2 * 2];
    }

    private static int getKillEntryCount(int index) {
        return getKillRemainingArray()[index].length / 2;
    }

    /**
     * The state is set to 4 first so that recheckCollectTasks inside takeNeedItems, which only looks
     * at state 3, cannot send this task back to running.
     */
    static void completeTaskTarget(int index) {
        setTaskState(index, 4);
        openNextTasks(index);
        switch (getTaskType(index)) {
            case 1:
                takeNeedItems(index);
                break;
            default:
                break;
        }
        int e = getTaskRewardGold(index);
        if (e > 0) {
            GameData.addGold(e);
            GameView.uiController.queueMessage(String.valueOf(ResourceTables.messages[77]) + e + "金币");
        }
        int reward = getTaskReward(index);
        if (reward > 0) {
            GameData.addItem(reward, 1);
        }
        giveAwards(index);
    }

    static int getTaskRewardGold(int index) {
        return getTaskArray()[(index * 6) + 5];
    }

    /**
     * Collection tasks are checked at once, so items already held can finish them. Type 2 tasks
     * finish straight away.
     */
    static void advanceTask(int index) {
        switch (getTaskType(index)) {
            case 1:
                setTaskState(index, 2);
                checkTaskProgress();
                return;
            case 2:
                setTaskState(index, 3);
                return;
            default:
                setTaskState(index, 2);
                return;
        }
    }

    static String[] getTaskExtras(int index) {
        return ResourceTables.taskData[index][3];
    }

    static int getTaskCount() {
        return tasks.length / 6;
    }

    /**
     * Builds name, symbol, kills done, symbol, goal for the first matching record. With a goal of
     * 5 and 3 remaining it shows 2, then 5. Returns null when the id is not in the task, and
     * showMessage ignores null.
     */
    static String getTaskMessage(int index, int index2) {
        String str = null;
        int e = 0;
        while (true) {
            if (e >= getKillEntryCount(index)) {
                break;
            } else if (getKillEnemyId(index, e) == index2) {
                str = new StringBuffer().append(ResourceTables.npcNames[getKillEnemyId(index, e)]).append(ResourceTables.symbols[13]).append(getKillGoal(index, e) - getKillRemaining(index, e)).append(ResourceTables.symbols[14]).append(getKillGoal(index, e)).toString();
                break;
            } else {
                e++;
            }
        }
        return str;
    }

    static int getNextTaskCount(int index) {
        return getNextTaskArray()[index].length;
    }

    static void loadTaskFiles() {
        nextTasks = ResourceLoader.readIntMatrix("/data/TaskNewLife.bin");
        awards = ResourceLoader.readShortMatrix("/data/TaskAwardRes.bin");
        findItems = ResourceLoader.readShortMatrix("/data/TaskFindRes.bin");
    }

    private static int getKillRemaining(int index, int index2) {
        return index2 >= getKillEntryCount(index) ? -1 : (int) getKillRemainingArray()[index][(index2 * 2) + 1];
    }

    /**
     * Only running (state 2) kill tasks (type 3) count the death. Each matching record drops by
     * one and shows its progress line.
     */
    static void logKillEnemy(int index) {
        GameData.log("死亡身份：" + index);
        for (int j = 0; j < getTaskCount(); j++) {
            if (getTaskState(j) == 2 && getTaskType(j) == 3) {
                GameData.log("任务ID：" + j);
                for (int k2 = 0; k2 < getKillEntryCount(j); k2++) {
                    GameData.log("任务击杀身份=" + getKillEnemyId(j, k2));
                    if (getKillEnemyId(j, k2) == index) {
                        reduceKillCount(j, k2, 1);
                        showMessage(getTaskMessage(j, index));
                    }
                }
            }
        }
    }

    static String[] getTaskLabels(int index) {
        return ResourceTables.taskData[index][1];
    }

    // Running tasks whose goals are all met become finished; an unfinished one does not stop the
    // check.
    static void checkTaskProgress() {
        nextTask:
        for (int e = 0; e < getTaskCount(); e++) {
            if (getTaskState(e) == 2) {
                switch (getTaskType(e)) {
                    case 1:
                        for (int j2 = 0; j2 < getNeedEntryCount(e); j2++) {
                            if (GameData.countOf(getTaskNeedId(e, j2)) < getTaskNeedCount(e, j2)) {
                                continue nextTask;
                            }
                        }
                        setTaskState(e, 3);
                        break;
                    case 3:
                        for (int j3 = 0; j3 < getKillEntryCount(e); j3++) {
                            if (getKillRemaining(e, j3) > 0) {
                                continue nextTask;
                            }
                        }
                        setTaskState(e, 3);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Takes the first free slot; when all ten are busy the message is dropped.
     */
    static void showMessage(String str) {
        if (str != null) {
            for (int slot = 0; slot < messageSlots.length; slot++) {
                if (messageSlots[slot][0] == 0) {
                    messageTexts[slot] = str;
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
     * The new state is stored only after the toasts and the mode change, so the check on task 0
     * still sees that task's previous state.
     */
    static void setTaskState(int index, int index2) {
        switch (index2) {
            case 2:
                GameView.uiController.queueMessage(String.valueOf(ResourceTables.messages[132]) + getTaskName(index));
                if (getTaskState(0) == 2) {
                    GameView.uiController.clearBanner();
                    GameView.uiController.showBanner(ResourceTables.messages[159], -1);
                    break;
                }
                break;
            case 3:
                if (getTaskType(index) == 2) {
                    GameView.uiController.queueMessage(String.valueOf(ResourceTables.messages[132]) + getTaskName(index));
                    break;
                } else {
                    GameView.uiController.queueMessage(String.valueOf(getTaskName(index)) + ResourceTables.messages[133]);
                    break;
                }
            case 4:
                break;
            default:
                break;
        }
        tasks[index * 6] = index2;
    }

    static int getNextTaskId(int index, int index2) {
        return index2 >= getNextTaskCount(index) ? -1 : getNextTaskArray()[index][index2];
    }

    static void reduceKillCount(int taskId, int slot, int amount) {
        int count = 1 + (slot * 2);
        killRemaining[taskId][count] = (short) (killRemaining[taskId][count] - amount);
        // The remaining count is clamped at zero, so extra kills never make it negative; every
        // running task is then rechecked.
        if (killRemaining[taskId][1 + (slot * 2)] < 0) {
            killRemaining[taskId][1 + (slot * 2)] = 0;
        }
        checkTaskProgress();
    }
}

/*
 * Runs a paid-item dialog backed by an SMS billing helper. selectItem opens the dialog for an item
 * id, loads stored credits and purchase state, and picks the first stage. refresh is called
 * repeatedly to draw that stage's message and to poll the helper. advance and cancelPurchase
 * answer the player's confirm and back input. When billing returns status 0, applyPurchaseReward
 * grants the item, counts the purchase and writes both the "BUY_" record and the game save. The
 * static selectedId, stage and remainingUses, together with flags on GameData and GameView, carry
 * the state between these calls, so each call depends on the one before it.
 */
package game;

import android.RXZS_MM.Demo;
import app.effects.SmsBilling;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * One instance drives the dialog, but the item id, stage and purchase counts are static, so they
 * are shared across instances.
 */
public class PurchaseFlow {
    /**
     * Credits are loaded from storage in selectItem, then consumed and written back in
     * applyPurchaseReward.
     */
    static SmsBilling payHelper = new SmsBilling();
    /**
     * Selects the costTable row used by getCost; with row 1 every item costs 1 credit, e.g.
     * getCost(0) reads costTable[1][0] = 1.
     */
    private static int rowIndex = 1;
    static int kindCount = 2;
    private static int[][] costTable = {
            {0x1, 0x2, 0x1, 0x1, 0x1, 0x1, 0x1, 0x1},
            {0x1, 0x1, 0x1, 0x1, 0x1, 0x1, 0x1, 0x1},
    };
    private static int[] priceTable = {0x2, 0x4, 0x2, 0x2, 0x2, 0x2, 0x2, 0x2};
    // Remaining purchases per item; 0 means the item is already owned
    private static int[] remainingUses = {-1, 0x1, -1, 0x1, -1, 0x1, 0x1, -1};
    private static String[][] codeTable = {
            {"02", "01", "06", "03", "03"},
            {"01", "02", "03", "04", "05"},
    };
    private static int[] tierTable = {0x1, 0x2, 0x3, 0x4, 0x4};
    /**
     * Stays -1 until the first selectItem; resetState sets it to 0 whenever it closes the dialog
     * outside shop mode.
     */
    public static int selectedId = -1;
    // 0 confirm, 1 already owned, 2 sending, 3 success, 4 failed, 5 closing
    public static int stage = 0x0;
    /**
     * Indexed by selectedId, one entry per item 0 to 7, and passed as is to startPurchase when the
     * player confirms.
     */
    private static String[] productIds = {
            "PAYCODE_PLACEHOLDER_02",
            "PAYCODE_PLACEHOLDER_01",
            "PAYCODE_PLACEHOLDER_05",
            "PAYCODE_PLACEHOLDER_06",
            "PAYCODE_PLACEHOLDER_08",
            "PAYCODE_PLACEHOLDER_03",
            "PAYCODE_PLACEHOLDER_04",
            "PAYCODE_PLACEHOLDER_07",
    };
    private static String[] promptTexts = {
            "立刻原地满状态复活，并赠送生命药、能量药各10个。信息费2元，需发送1条短信，2元/条（不含通信费）。是否支付？",
            "开启后续关卡，屠魔神器龙渊剑立刻解封，并送生命药、能量药各10个。信息费6元，需发送1条短信，6元/条（不含通信费）。是否支付？",
            "立即获得20000金币。信息费2元，需发送1条短信，2元/条（不含通信费）。是否支付？",
            "攻击立刻提升3倍，是否开启？信息费2元，需发送1条短信，2元/条（不含通信费）。是否支付？",
            "所有武器无限耐久，是否获得？信息费2元，需发送1条短信，2元/条（不含通信费）。是否支付？",
            "终极武器屠魔剑，高攻高暴，是否开启？信息费2元，需发送1条短信，2元/条（不含通信费）。是否支付？",
            "两项终极技能无限使用，是否获得？信息费2元，需发送1条短信，2元/条（不含通信费）。是否支付？",
            "主角立刻飞升10级，是否提升？信息费2元，需发送1条短信，2元/条（不含通信费）。是否支付？",
    };
    /**
     * refresh draws nothing while this is false; selectItem sets it, and resetState clears it only
     * outside shop mode.
     */
    boolean active = false;
    private boolean isFreeVersion = false;
    private final String successMsg;
    private final String sendingMsg;
    private final String alreadyOpenMsg;
    private final String maxLevelMsg;
    private final String failMsg;
    int pending = 0;

    public PurchaseFlow() {
        this.successMsg = "支付成功！请您及时保存游戏，祝您游戏愉快。";
        this.sendingMsg = "正在发送请稍候……";
        this.alreadyOpenMsg = "此功能已经开启，不用再次开启。";
        this.maxLevelMsg = "等级已满，无需再次使用。";
        this.failMsg = "支付失败，请重试。";
        this.pending = 0;
    }

    /**
     * Shows the "需激活正版" toast when the full version is not unlocked.
     * Returns true iff the toast was posted.
     */
    public static boolean tryShowActivationToast() {
        // This flag is set by the item 1 reward, and loadState can also restore it from the stored
        // record.
        if (GameData.fullVersionUnlocked) {
            return false;
        } else {
            // The Toast is created inside the posted Runnable, so it is built and shown on the
            // handler's thread, not the caller's.
            Demo.handler.post(new ActivationToast());
            return true;
        }
    }

    public static boolean isPurchased(int id) {
        // Entries that start at -1 never reach 0, because applyPurchaseReward only decrements
        // positive counts, so those items never report as owned.
        return remainingUses[id] == 0;
    }

    // Item 1 (opening the gate) needs no purchase once the gate is open
    private boolean isSpecialUnlocked(int stage) {
        boolean unlocked = false;
        // Only argument 1 is checked; for any other id this returns false and the purchase goes
        // ahead.
        if (stage == 1) {
            unlocked = GameData.gateOpened;
        }
        return unlocked;
    }

    private int getCost(int id) {
        return costTable[rowIndex][id];
    }

    private String getDisplayText() {
        StringBuffer font = new StringBuffer();
        String info = buildInfoText();
        font.append(info);
        return font.toString();
    }

    /**
     * When isFreeVersion is false this returns an empty string, so stage 0 scrolls empty text.
     */
    private String buildInfoText() {
        StringBuffer font = new StringBuffer();
        if (isFreeVersion) {
            if (selectedId == 1) {
                font.append("游戏硬卡！\n");
            }
            font.append("此版本为免费版本。");
        }
        return font.toString();
    }

    private void showStateMessage() {
        if (GameView.dialogVisible) {
            switch (stage) {
                case 0x0:
                    String text = getDisplayText();
                    GameView.uiController.drawScrollText(GameView.graphics, text);
                    break;
                case 0x1:
                    // 0x63 is level 99; item 7 adds levels, so at that level it is refused with
                    // the max-level text instead of the already-open text.
                    String msg1 = (selectedId == 7 && GameData.getLevel(GameData.currentHero) >= 0x63) ? "等级已满，无需再次使用。" : "此功能已经开启，不用再次开启。";
                    GameView.uiController.drawScrollText(GameView.graphics, msg1);
                    break;
                case 0x2:
                    // Item 1 draws no text in stages 2 to 4; its dialog is the OpenGate UI that
                    // selectItem loads.
                    if (selectedId != 1)
                        GameView.uiController.drawScrollText(GameView.graphics, sendingMsg);
                    // This runs on every refresh, so the result is picked up on the first refresh
                    // after the helper stops being busy and the UI is ready; any nonzero status
                    // counts as a failure.
                    if (GameView.uiController.isReady() && !payHelper.isBusy()) {
                        if (payHelper.getStatus() == 0) {
                            applyPurchaseReward();
                        } else {
                            stage = 0x4;
                            GameView.uiController.resetTextScroll();
                        }
                    }
                    break;
                case 0x3:
                    if (selectedId != 1)
                        GameView.uiController.drawScrollText(GameView.graphics, successMsg);
                    break;
                case 0x4:
                    if (selectedId != 1)
                        GameView.uiController.drawScrollText(GameView.graphics, failMsg);
                    break;
                case 0x5:
                    resetState();
                    break;
            }
        }
    }

    /**
     * Applies the effect for selectedId, then charges credits, counts the purchase and saves; it
     * runs only from stage 2 after a status-0 result.
     */
    private void applyPurchaseReward() {
        switch (selectedId) {
            case 0:
                GameView.defeatShown = false;
                GameData.setHp(GameData.currentHero, GameData.getMaxHp(GameData.currentHero));
                GameData.setMp(GameData.currentHero, GameData.getMaxMp(GameData.currentHero));
                // The actor keeps its current type; only the second argument, 0xF, changes.
                GameView.actors[GameView.activeActor].changeType(GameView.actors[GameView.activeActor].type, 0xF);
                GameData.addItem(0x68, 0xA);
                GameData.addItem(0x73, 0xA);
                break;
            case 1:
                GameData.gateOpened = true;
                GameData.fullVersionUnlocked = true;
                // Item 1 changes an actor not of type 0x24 into 0x24 in scene mode 7, while item 5
                // further down requires type 0x24 and changes it to 0x23, so the order of these
                // purchases decides which branch runs.
                if (GameView.actors[GameView.activeActor].type != 0x24 && GameView.sceneMode == 7) {
                    GameView.actors[GameView.activeActor].spawnActor(0x21, 0, false, 0, 0, GameView.actors[GameView.activeActor].layer + 1);
                    GameView.actors[GameView.activeActor].changeType(0x24, 0);
                } else if (UiManager.getIfValue("Menu") == 3) {
                    UiManager.findElement("HuoDe").setVisible(true);
                    UiManager.findElement("KaiQi").setVisible(false);
                }
                // 0x32 is 50 of each item, on top of 20000 gold and 10 levels.
                GameData.addItem(0x68, 0x32);
                GameData.addItem(0x73, 0x32);
                GameData.addGold(20000);
                GameData.addLevels(GameData.currentHero, 0xA);
                break;
            case 2:
                GameData.addGold(20000);
                break;
            case 3:
                GameData.attackMultiplier = 3;
                break;
            case 4:
                GameData.addItem(0x68, 0x32);
                GameData.addItem(0x73, 0x32);
                break;
            case 5:
                GameData.ultimateSwordUnlocked = true;
                if (GameView.actors[GameView.activeActor].type == 0x24 && GameView.sceneMode == 7) {
                    GameView.actors[GameView.activeActor].spawnActor(0x21, 0, false, 0, 0, GameView.actors[GameView.activeActor].layer + 1);
                    GameView.actors[GameView.activeActor].changeType(0x23, 0);
                } else if (UiManager.getIfValue("Menu") == 3) {
                    UiManager.findElement("HuoDe").setVisible(true);
                    UiManager.findElement("KaiQi").setVisible(false);
                }
                break;
            case 6:
                GameData.unlimitedSkills = true;
                break;
            case 7:
                GameData.addLevels(GameData.currentHero, 0xA);
                break;
        }
        // The helper's credit count after consuming is what gets written back, so a failed
        // purchase never reaches this charge.
        payHelper.consumeCredits(getCost(selectedId));
        payHelper.saveCredits(payHelper.getCredits());
        // A count of 1 drops to 0, so isPurchased becomes true and the next selectItem for this id
        // opens at stage 1.
        if (remainingUses[selectedId] > 0) {
            remainingUses[selectedId]--;
        }
        // The BUY_ record follows every change, so selectItem's loadState cannot bring back an older one.
        saveState();
        GameData.save(GameView.saveSlot);
        GameView.uiController.resetTextScroll();
        // advance has no case for stage 3, so the success text stays until cancelPurchase closes
        // the dialog.
        stage = 0x3;
    }

    void refresh() {
        if (active) {
            showStateMessage();
        }
    }

    void selectItem(int id) {
        // Returns without opening anything for item 1 once the gate is open.
        if (isSpecialUnlocked(id)) return;
        // Without the full version, a request for item 5 is turned into item 1, so item 1 has to
        // be bought first.
        if (!GameData.fullVersionUnlocked && id == 5) id = 1;
        System.out.println("ID= " + id);
        // In shop mode no UI is loaded here; otherwise item 1 uses OpenGate and every other item
        // sets MessState to its id for OtherMessBuyUI.
        if (!GameView.shopMode) {
            if (id == 1) {
                UiManager.ensureUiLoaded("OpenGate");
            } else {
                UiManager.setIfValue("MessState", id);
                UiManager.ensureUiLoaded("OtherMessBuyUI");
            }
        }
        GameView.purchasing = true;
        // Both loads run before the stage is chosen, so the check below sees stored counts;
        // loadState also overwrites the GameData flags it stores.
        payHelper.loadCredits();
        loadState();
        GameView.uiController.resetTextScroll();
        selectedId = id;
        // For example, item 7 at level 99 or an item whose count is 0 opens at stage 1; anything
        // else opens at stage 0 and waits for confirmation.
        stage = (selectedId == 7 && GameData.getLevel(GameData.currentHero) >= 0x63) || (remainingUses[selectedId] == 0) ? 0x1 : 0x0;
        active = true;
        GameView.dialogVisible = true;
        // The play under the offer waits for the answer; resetState lets it go on.
        GameView.gamePaused = true;
    }

    /**
     * Stage 0 starts billing and moves to stage 2; stages 1 and 5 close the dialog; stage 4
     * returns to stage 0 so the player can retry; stages 2 and 3 ignore input.
     */
    void advance() {
        switch (stage) {
            case 0:
                payHelper.startPurchase(productIds[selectedId]);
                stage = 0x2;
                GameView.uiController.resetTextScroll();
                break;
            case 1:
                resetState();
                break;
            case 4:
                stage = 0x0;
                GameView.uiController.resetTextScroll();
                GameView.resetInput(3);
                break;
            case 5:
                resetState();
                break;
        }
    }

    void cancelPurchase() {
        switch (stage) {
            case 0:
                // Only a refused gate (item 1) sends the hero back from it.
                if (selectedId != 1) break;
                // The hero is placed at fixed coordinates.
                GameView.actors[GameView.activeActor].posX = 281600;
                GameView.actors[GameView.activeActor].posY = 88832;
                break;
            case 5:
                // In scene mode 7 an actor of any type other than 0 spawns actor 0x21 and changes
                // back to type 0.
                if (GameView.actors[GameView.activeActor].type != 0x0 && GameView.sceneMode == 7) {
                    GameView.actors[GameView.activeActor].spawnActor(0x21, 0, false, 0, 0, GameView.actors[GameView.activeActor].layer + 1);
                    GameView.actors[GameView.activeActor].changeType(0, 0);
                }
                break;
        }
        // Every stage ends here, so back input always closes or resets the dialog.
        resetState();
    }

    public void resetState() {
        GameView.uiController.resetTextScroll();
        GameView.resetInput(0);
        GameView.dialogVisible = false;
        GameView.purchasing = false;
        GameData.popupShown = false;
        GameView.gamePaused = false;
        // Scene mode 0x11 keeps shop mode on, and then the dialog stays active with the same
        // selectedId.
        if (GameView.sceneMode != 0x11) {
            GameView.shopMode = false;
        }
        if (!GameView.shopMode) {
            if (selectedId == 1) {
                UiManager.removeUi("OpenGate");
            } else {
                UiManager.removeUi("OtherMessBuyUI");
            }
            UiManager.setIfValue("SkillPoint", 0);
            active = false;
            // With shop mode off, the stage formula below always yields 0, so reading
            // remainingUses[0] there has no effect.
            selectedId = 0;
        }
        GameData.update();
        // Only in shop mode can the next stage be 1, using the same rules as selectItem for the
        // item that is still selected.
        stage = (GameView.shopMode && ((selectedId == 7 && GameData.getLevel(GameData.currentHero) >= 0x63) || (remainingUses[selectedId] == 0))) ? 0x1 : 0x0;
    }

    /**
     * Writes 8 ints, a boolean, an int and 4 booleans, 41 bytes in all; loadState reads the same
     * fields in the same order, so the two must change together.
     */
    public void saveState() {
        byte[] mask = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            for (int i = 0; i < remainingUses.length; i++) {
                dos.writeInt(remainingUses[i]);
            }
            dos.writeBoolean(GameData.registered);
            dos.writeInt(GameData.attackMultiplier);
            dos.writeBoolean(GameData.infiniteDurability);
            dos.writeBoolean(GameData.ultimateSwordUnlocked);
            dos.writeBoolean(GameData.fullVersionUnlocked);
            dos.writeBoolean(GameData.unlimitedSkills);
            mask = bos.toByteArray();
            bos.close();
            dos.close();
        } catch (Exception e) {
            GameData.log("BUY_" + GameData.saveName + ":" + e.toString());
        }
        GameData.writeRecord("BUY_" + GameData.saveName, mask);
    }

    /**
     * If the record cannot be read or is shorter than 41 bytes, the exception is logged. Fields
     * read before the failure keep their new values and the rest keep their current ones.
     */
    public void loadState() {
        try {
            byte[] mask = GameData.readRecord("BUY_" + GameData.saveName);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(mask));
            for (int i = 0; i < remainingUses.length; i++) {
                remainingUses[i] = dis.readInt();
            }
            GameData.registered = dis.readBoolean();
            GameData.attackMultiplier = dis.readInt();
            GameData.infiniteDurability = dis.readBoolean();
            GameData.ultimateSwordUnlocked = dis.readBoolean();
            GameData.fullVersionUnlocked = dis.readBoolean();
            GameData.unlimitedSkills = dis.readBoolean();
            dis.close();
        } catch (Exception e) {
            GameData.log("BUY_" + GameData.saveName + ":" + e.toString());
        }
    }
}

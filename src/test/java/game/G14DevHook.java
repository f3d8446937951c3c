package game;

/** G14's scratch hook (removed before the report). */
public class G14DevHook {
	public static void enter(int stage, int entry) {
		Demo();
		GameView.cardUi.passGate(stage, entry);
	}

	static void Demo() {
		android.RXZS_MM.Demo.game.resetGame();
	}

	public static String state() {
		Actor h = GameView.actors == null ? null : GameView.actors[GameView.activeActor];
		return "mode=" + GameView.sceneMode + " stage=" + GameView.stageId + (h == null ? "" : " hero=" + (h.posX >> 8) + "," + (h.posY >> 8) + " st=" + h.state + " hp=" + GameData.getHp(0))
			+ " cam=" + GameView.cameraX + " min=" + GameView.minX + " max=" + GameView.maxX + " gold=" + GameData.gold + " cleared=" + GameData.gateCleared + " result=" + GameView.resultShown
			+ " popup=" + GameView.popupOpen + " dlg=" + GameView.uiController.dialogActive + " msg=" + GameView.uiController.messageActive + " sw=" + GameData.switchFlags[1] + " bar=" + (GameView.actors != null && GameView.actors.length > 11 && GameView.actors[11] != null ? "" + GameView.actors[11].flags[3] : "-") + " e7=" + (GameView.actors != null && GameView.actors.length > 8 && GameView.actors[7] != null ? GameView.actors[7].flags[3] + "/" + GameView.actors[7].hp + " b8=" + (GameView.actors[8] == null ? "-" : GameView.actors[8].flags[3] + "/" + GameView.actors[8].hp) : "-") + " ui=" + UiManager.hasUi("GateReward") + UiManager.hasUi("FuShiShuoMing");
	}
}

package game;

/**
 * Actor driven by a UiElement host. Layer 9 hosts run updateActorElement and layer 10 hosts run
 * updateButtonElement, each with per-type state rules.
 */
public class ActorState extends Actor
{
	private UiElement	host;

	public ActorState(final UiElement host)
	{
		this.host = host;
	}

	/**
	 * Per-type state rules for layer 9 elements. This runs only through update, so only while
	 * flags[3] is set and a frame is showing.
	 */
	private void updateActorElement()
	{
		switch(type)
		{
			case 0:
			case 35:
			case 36:
				switch(state)
				{
					default:
						break;
					case 1:
						// Integer arithmetic: 132 plus loadProgress percent of image 78's width. For
						// example, scale 50 and width 200 gives 232.
						posX = 132 + (((GameView.loadProgress)*UiManager.uiImages[78].getWidth())/100);
						break;
					case 43:
						if(isAnimEnded())
							changeState(1,true);
						break;
				}
				break;
			case 9:
			{
				// While music is off, the current state is kept in lastMusic.
				if(!GameView.soundEnabled)
					GameView.lastMusic = state;

				if(state != GameView.currentMusic)
					changeState(GameView.currentMusic,true);
			}
			break;
			case 12:
				switch(state)
				{
					default:
						break;
					case 1:
						if(isAnimEnded())
							changeState(0,true);
						break;
				}
				break;
			case 20:
				if(GameView.sceneMode==17)
				{
					if(state!=UiManager.getIfValue("WeaponPoint"))
						changeState(UiManager.getIfValue("WeaponPoint"),true);
				}
				break;
			case 21:
				switch(state)
				{
					default:
						stopAnim(false);
						if(GameView.pendingAction)
						{
							GameView.uiController.startShake(0,3,5);
							GameView.pendingAction = false;
						}
						break;
					case 6:
						// Room indexes are treated as 1-based here. A room index of 0 would read
						// gateUnlocked[-1] and throw.
						if(GameView.animPhase==5&&GameData.gateUnlocked[GameData.getGateOf(GameView.stageId)-1])
							changeState(GameData.getGateOf(GameView.stageId)-1,true);

						break;
				}
				break;
			case 25:
				// Integer halving maps slot pairs to one state, for example slots 4 and 5 both
				// give state 2.
				if(state!=(GameView.lastSlot/2))
					changeState(GameView.lastSlot/2,true);
				stopAnim(false);
				break;
			case 29:
				if(isAnimEnded())
					changeState(0,true);
				break;
			case 39:
				if(isAnimEnded())
				{
					// counter1 counts finished animation passes. timeUp is raised on the third
					// end, then the count restarts.
					counter1++;

					if(counter1>2)
					{
						counter1 = 0;
						GameView.timeUp = true;
					}
				}
				break;
			case 51:
				switch(state)
				{
					default:
						break;
					case 1:
						if(isAnimEnded())
							changeState(0,true);
						break;
					case 0:
						if(isAnimEnded())
						{
							if(!GameView.popupOpen)
							{
								GameView.uiController.playSound(11);
								GameView.popupOpen = true;
							}
						}
						break;
				}
				break;
			case 54:
				switch(state)
				{
					default:
						break;
					case 0:
						if(atFrameStart(4))
							GameView.uiController.startShake(0,3,8);
						if(isAnimEnded())
							changeState(1,true);
						break;
				}
				break;
			case 56:
				switch(state)
				{
					default:
						break;
					case 0:
						if(PurchaseFlow.stage==3||GameView.partyFull||PurchaseFlow.stage==4)
							changeState(1,true);
						break;
					case 1:
						if(PurchaseFlow.stage==0)
							changeState(0,true);
						break;
				}
				// This runs whatever the state is, and timeUp is raised on the fourth end.
				if(isAnimEnded())
				{
					counter1++;
					if(counter1>3)
					{
						counter1 = 0;
						GameView.timeUp = true;
					}
				}
				break;
			case 79:
				if(atFrameStart(2))
					GameView.uiController.startShake(0,3,8);
				if(isAnimEnded())
				{
					// The host is removed when its animation finishes, so nothing runs on it after
					// this point.
					UiManager.destroyElement(host);
				}
				break;
		}
	}

	private void updateButtonElement()
	{
		switch(type)
		{
			default:
				break;
			case 13:
				boolean discountGoods = false;
				if((PurchaseFlow.isPurchased(PurchaseFlow.selectedId)||PurchaseFlow.stage==3||PurchaseFlow.stage==4||(PurchaseFlow.selectedId==7&&GameData.getLevel(GameData.currentHero)>=99)))
					discountGoods = true;

				switch(state)
				{
					default:
						break;
					case 0:
						if(GameView.purchaseFlow.active&&discountGoods)
							changeState(1,true);
						break;
					case 1:
						if((GameView.itemReady&&PurchaseFlow.stage==0)||!discountGoods)
							changeState(0,true);
						break;
				}
				break;
			case 46:
				switch(state)
				{
					default:
						break;
					case 4:
						if(isAnimEnded())
							UiManager.destroyElement(host);
						break;
				}
				break;
			case 37:
				switch(state)
				{
					default:
						break;
					case 5:
						if(isAnimEnded())
							flags[3] = false;
						break;
				}
				break;
		}
	}

	private void shiftForUnlockedRoom()
	{
		// shift the position once for the unlocked room
		if(GameView.sceneMode==23&&GameView.unlockedRoom != 0&&GameData.gateUnlocked[GameView.unlockedRoom])
			if(GameView.unlockedRoom<=2)
			{
				// offsetPending makes the shift happen once. Rooms 1 and 2 move 184 px per room.
				// Higher rooms wrap every three and drop 120 px, so room 4 moves 184 right and 120
				// down, and room 3 moves only down.
				if(GameView.offsetPending)
				{
					posX += ((GameView.unlockedRoom)*184);
					GameView.offsetPending = false;
				}
			}
			else
				if(GameView.offsetPending)
				{
					posX += (((GameView.unlockedRoom)%3)*184);
					posY += 120;
					GameView.offsetPending = false;
				}
	}

	void advanceFrame()
	{
		// For layer 9, a positive unitId is a start delay. The element is neither drawn nor
		// animated until it reaches 0.
		if(host.getMode()==UiElement.ACTOR&&unitId>0)
			unitId--;
		else
			if(GameView.scrolling||GameView.sceneMode!=22)
			{
				if(GameView.scrolling&&GameView.sceneMode==22&&GameView.offsetPending)
				{
					posX = posX+(GameView.currentDayIndex*90);
					GameView.offsetPending = false;
				}

				shiftForUnlockedRoom();

				// draw element frame
				data.renderFrame(posX,posY,flags[0],flags[1],frame);

				// advance the animation
				stepAnimation();
			}
	}

	/**
	 * Returns the frame to show, or -1 while frame is -1 or frameTimer is negative. The
	 * offset is subtracted from each frame's duration unless hitLanded is set, and a frame
	 * change clears it. At the last frame, loopAnim true holds the last frame and false wraps to
	 * frame 0. animEnded is set in both cases.
	 */
	int stepAnimation()
	{
		int shownFrame = -1;

		if(frame != -1&&frameTimer>=0)
		{
			frameTimer++;

			if(frameDelay>0)
				frameDelay--;

			int duration = data.getFrameDuration(state,animIndex);

			if(!hitLanded)
				duration -= data.getHitPause(state,animIndex);

			// returns the frame to show, or -1 when not animating
			if(frameTimer<duration)
				shownFrame = frame;
			else
			{
				animIndex++;

				if(animIndex>=data.counts[state])
				{
					if(loopAnim)
						animIndex--;
					else
						animIndex = 0;

					animEnded = true;
				}

				frame = data.getFrame(state,animIndex);
				frameTimer = 0;
				hitLanded = false;
				frameDelay = 0;
				shownFrame = frame;
			}
		}
		return(shownFrame);
	}

	@Override
	void reset()
	{
		data = null;
		posX = 0;
		posY = 0;

		velX = 0;
		velY = 0;
		accelX = 0;
		accelY = 0;
		counter1 = 0;
		tickCounter = 0;

		for(int i = 0;i<4;i++)
		{
			flags[i] = false;
			hitBoxOffsets[i] = 0;
			hurtBoxOffsets[i] = 0;
		}

		frame = 0;
		frameTimer = 0;
		// A state of -1 means no state has been set yet.
		state = -1;
		animIndex = 0;
		type = 0;
		behavior = 0;
		loopAnim = false;
		animEnded = false;
		cooldown = 0;
		triggerIndex = -1;
		collidable = true;
		canFallOff = true;
		cameraRelative = false;

		moveSpeed = 0;
		counter1 = 0;
		counter2 = 0;
		phase = 0;
	}

	// assign data after loading
	void load(final short[] row,final int index)
	{
		// Row layout: [0] type, where a negative value returns early with no type or animation
		// data. [1] state. [2] flag bits. [3] start delay. [4] sub id. [5..6] spawn params. [7..8]
		// position. [9] behavior. [10] layer.
		id = index;
		myId = id;

		spawnType = row[0];

		if(spawnType < 0)
			return;

		type = spawnType;
		data = GameView.animations[type];

		state = row[1];

		short flagBits = row[2];
		// Bits 1, 2, 4 and 8 map to flags[0..3]. For example, flagBits = 9 sets flags[0] and flags[3].
		flags[0] = (flagBits&1)!=0;
		flags[1] = (flagBits&2)!=0;
		flags[2] = (flagBits&4)!=0;
		flags[3] = (flagBits&8)!=0;

		unitId = row[3];
		subId = row[4];
		spawnParams[0] = row[5];
		spawnParams[1] = row[6];

		unitId = row[3];
		subId = row[4];
		spawnParams[0] = row[5];
		spawnParams[1] = row[6];
		posX = row[7];
		posY = row[8];
		behavior = row[9];
		layer = row[10];

		triggerIndex = -1;
		// This runs after every field is read, so the state starts with the final type, position
		// and flags.
		changeState(state,true);

		if(behavior==0)
			stopAnim(false);
	}

	/**
	* Input handling and start delay countdown per loop
	*/
	void updateInput()
	{
		if(!host.isEnabled())	// check if it is the current element to use
			return;

		if(host.getMode()==UiElement.ACTOR&&unitId>0)	// wait out the start delay
			unitId--;
		else
		{
			if(type==-1)
				return;

			// flags[3] gates all state logic, and type 37 clears it when its state 5 animation
			// ends.
			if(!flags[3])
				return;

			if(frame==-1)
				return;

			update();
		}
	}

	/**
	* updates the state
	*/
	@Override
	void update()
	{
		switch(host.getMode())
		{
			default:
				break;
			case UiElement.ACTOR:
				updateActorElement();
				break;
			case UiElement.ACTOR_BUTTON:
				updateButtonElement();
				break;
		}
	}
}

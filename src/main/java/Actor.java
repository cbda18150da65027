/**
 * One object serves every on-screen thing, and kind picks its rules. Timers are stored as
 * GameScreen.instance.frameTick stamps (stateTime, spawnTime), so elapsed time is always tick minus
 * stamp. posX is the horizontal centre and posY the bottom edge.
 */
public final class Actor {
	public int speedX;
	public int speedY;
	/**
	 * Sign multiplier for facing: enemies set it to -1 or 1, and render passes whether it is
	 * negative to drawSprite.
	 */
	public int direction;
	/**
	 * Row offset into frameTable or tileFrames for this actor's art; for a trigger zone (kind 3)
	 * it is also the chapter index handed to GameScreen on contact.
	 */
	public int frameBase;
	public int frameCount;
	public int frameIndex;
	/**
	 * Item variant: for pickup behavior 2, value 1 restores health and anything else adds a life;
	 * it also offsets the frame drawn while the pickup floats away.
	 */
	public int itemType;
	/**
	 * Actor this one is attached to; update drops it as soon as posX drifts more than 12 px either
	 * side of the target's posX.
	 */
	public Actor target;
	public int kind;
	public int posX;
	public int posY;
	/**
	 * For enemies, 1 and 2 move and shoot at random and 0 stands still; for items it selects
	 * waypoint motion (1, 6), pickups (2, 3) or a timed release of the player (4, 5).
	 */
	public int behavior;
	public int waypointIndex;
	/**
	 * Rows of tile column and row; a waypoint is reached at pixel x = column * 24 + 12 and y = row
	 * * 32, compared against posX and posY.
	 */
	public byte[][] waypoints;
	/**
	 * Per-tick posY changes for the player's state 1, indexed by ticks since the state began; they
	 * add up to -44, a 44 px rise.
	 */
	private int[] jumpOffsets = { 0, -16, -16, -12 };
	/**
	 * Per-tick vertical offsets for kind 4's hop, applied only when drawing; they add up to zero,
	 * so the hop ends at its starting height.
	 */
	private int[] hopOffsets = { 0, -12, -12, -12, -4, 4, 12, 12, 12, 0 };
	public int stateTime;
	public int shotY;
	public int fallStartY;
	public int spawnTime;
	/**
	 * Ticks spent in state 16 before release; a value above 10 selects the long shot range in both
	 * collideWith and render.
	 */
	public int chargeTime;
	public int spriteId;
	public int state;
	public int phase;
	/**
	 * The player starts at 3 and others at 1. A hit that leaves it below zero leads to state 7, so
	 * an enemy survives its first hit and falls to the second.
	 */
	public int health;
	/**
	 * Rows are frames addressed by frameBase plus an offset; getFrameSize reads column 2 as width
	 * and column 3 as height.
	 */
	public static byte[][] frameTable;
	public static byte[][] tileFrames;

	public Actor() {
		this.posY = (this.posX = 0);
		this.direction = (this.speedY = (this.speedX = 0));
	}

	// kind 0 is the player, 1 an enemy, 2 an item, 3 a trigger zone
	public Actor(final int kind, final int spriteId, final int frameBase, final int frameCount) {
		this.posY = (this.posX = 0);
		this.direction = (this.speedY = (this.speedX = 0));
		this.kind = kind;
		this.spriteId = spriteId;
		this.frameBase = frameBase;
		this.frameCount = frameCount;
		this.frameIndex = 0;
		this.waypointIndex = 0;
		this.target = null;
		this.state = 0;
		this.phase = 0;
		switch (kind) {
		case 0:
			this.health = 3;
			break;
		default:
			this.health = 1;
			break;
		}
	}

	/**
	 * For the player, an unforced change is dropped while hurt, dying or shooting, or when it
	 * would take state 3 straight to 0; callers pass force to override. Kinds 2 and 3 ignore the
	 * call entirely.
	 */
	public final void setState(final int newState, final boolean force) {
		switch (this.kind) {
		case 0:
			if (this.state == newState) {
				return;
			}
			if (!force && (this.state == 6 || this.state == 7 || this.state == 32 || (this.state == 3 && newState == 0))) {
				return;
			}
			// Releasing state 16 turns into 32 rather than 0. shotY keeps the vertical position as
			// the shot's base line, and chargeTime keeps how long 16 was held.
			if (this.state == 16 && newState == 0) {
				MainMIDlet.playSound(1);
				this.state = 32;
				this.shotY = this.posY;
				// Computed before stateTime is restamped below, so it measures the hold: entering
				// 16 at tick 100 and releasing at 115 gives 15, over 10, so a long shot.
				this.chargeTime = GameScreen.instance.frameTick - this.stateTime;
			} else {
				this.state = newState;
			}
			switch (this.state) {
			case 1:
				MainMIDlet.playSound(0);
				this.target = null;
				break;
			case 6:
			case 7:
				this.speedX = 0;
				break;
			}
			if (this.state == 1) {
				this.target = null;
			}
			// Each accepted change restamps stateTime, so elapsed counters in update and render
			// restart at zero for the new state.
			this.stateTime = GameScreen.instance.frameTick;
			return;
		case 1:
			this.state = newState;
			switch (this.state) {
			case 6:
			case 7:
				this.speedX = 0;
				break;
			}
			this.stateTime = GameScreen.instance.frameTick;
			return;
		// Kind 4 accepts any state unconditionally; entering its hop state 1 plays the same sound
		// as a player jump.
		case 4:
			this.state = newState;
			if (this.state == 1) {
				MainMIDlet.playSound(0);
			}
			this.stateTime = GameScreen.instance.frameTick;
			break;
		default:
			break;
		}
	}

	/**
	 * Restamping spawnTime restarts phaseTicks in update and n6 in render, which time
	 * invulnerability (1), the float-away of a collected item (3) and the release window of phase
	 * 4.
	 */
	public final void setPhase(final int phase) {
		this.phase = phase;
		this.spawnTime = GameScreen.instance.frameTick;
	}

	/**
	 * This actor is the side that shoots and takes contact damage; the other actor's kind picks
	 * the rule: enemies exchange damage, items are collected, trigger zones fire once.
	 */
	public final void collideWith(final Actor actor) {
		final int width = this.getFrameSize(2);
		final int otherWidth = actor.getFrameSize(2);
		final int height = this.getFrameSize(3);
		final int otherHeight = actor.getFrameSize(3);
		// Boxes come from posX as horizontal centre and posY as bottom, with sizes from
		// getFrameSize, so they change with each side's current state.
		final int otherLeft = actor.posX - otherWidth / 2;
		final int otherRight = otherLeft + otherWidth;
		final int otherBottom = actor.posY;
		final int otherTop = otherBottom - otherHeight;
		final int left = this.posX - width / 2;
		final int right = left + width;
		final int bottom = this.posY;
		final int top = bottom - height;
		switch (actor.kind) {
		case 1: {
			// A shot needs the enemy ahead in the facing direction or level with this left edge,
			// an enemy not of behavior 3, and one whose health is still zero or more.
			if (this.state == 32 && (MainMIDlet.sign(otherLeft - left) == this.direction || left == otherLeft) && actor.behavior != 3 && actor.health >= 0) {
				// The shot box starts at the front edge and grows by range * elapsed / 5. Range is
				// 64 after a charge over 10 ticks, otherwise 22; five ticks charged gives 64 px.
				// It spans shotY-24 to shotY-8 vertically, and overlaps accepts reversed
				// endpoints, so leftward shots work.
				if (this.overlaps(this.posX + this.direction * this.getFrameSize(2) / 2, this.posX + this.direction * this.getFrameSize(2) / 2 + this.direction * ((this.chargeTime > 10) ? 64 : 22) * (GameScreen.instance.frameTick - this.stateTime) / 5, this.shotY - 24, this.shotY - 24 + 16, otherLeft, otherRight, otherTop, otherBottom)) {
					MainMIDlet.playSound(2);
					actor.onHit();
					if (this.state != 6 && this.state != 7) {
						this.setState(0, true);
					}
					// A landed shot ends this collision check, so the same tick cannot also deal
					// contact damage.
					break;
				}
			}
			// Contact damage needs overlap, neither side hurt or dying, and the player not in
			// phase 1. With both speedYs at zero it needs less than 32 px of vertical gap.
			// During state 1 only the first tick counts, and no hit lands while falling from below
			// the enemy.
			if (!this.overlaps(left, right, top, bottom, otherLeft, otherRight, otherTop, otherBottom) || this.state == 6 || this.state == 7 || this.phase == 1 || actor.state == 6 || actor.state == 7 || (actor.speedY == 0 && this.speedY == 0 && Math.abs(this.posY - actor.posY) >= 32) || (this.state == 1 && GameScreen.instance.frameTick - this.stateTime != 1) || (this.speedY > 0 && this.posY > actor.posY)) {
				break;
			}
			this.onHit();
			// An enemy that is shooting toward this while touching it deals a second hit, two
			// health in all.
			if (actor.state == 32 && (MainMIDlet.sign(left - otherLeft) == actor.direction || left == otherLeft)) {
				this.onHit();
			}
			MainMIDlet.vibrate(10, 200L);
			// The hit also turns this actor to face the enemy.
			this.direction = MainMIDlet.sign(actor.posX - this.posX);
			break;
		}
		case 2: {
			// Phase 3 marks an item already collected, so it cannot be picked up again while it
			// floats away.
			if (!this.overlaps(left, right, top, bottom, otherLeft, otherRight, otherTop, otherBottom) || actor.phase == 3) {
				break;
			}
			switch (actor.behavior) {
			case 2: {
				// itemType 1 restores one health point, capped at 3; any other itemType adds a life,
				// capped at 4.
				if (actor.itemType == 1) {
					if (++this.health > 3) {
						this.health = 3;
					}
					break;
				}
				if (++GameScreen.instance.livesLeft > 4) {
					GameScreen.instance.livesLeft = 4;
					break;
				}
				break;
			}
			case 3: {
				++GameScreen.instance.pendingScore;
				break;
			}
			}
			// Every overlapping item reaches this point whatever its behavior, and is moved to
			// phase 3 with the pickup sound.
			MainMIDlet.playSound(3);
			actor.setPhase(3);
			break;
		}
		case 3: {
			// Phase 5 makes the trigger fire once; it cannot fire while speedY is nonzero.
			if (actor.phase == 5) {
				break;
			}
			if (!this.overlaps(left, right, top, bottom, otherLeft, otherRight, otherTop, otherBottom) || this.speedY != 0) {
				break;
			}
			actor.setPhase(5);
			// frameBase doubles as the chapter number handed to the screen before it changes
			// state.
			GameScreen.instance.chapterIndex = actor.frameBase;
			GameScreen.instance.changeState(100);
			break;
		}
		}
	}

	/**
	 * column 2 is the width and 3 the height. Kind 3 is always one tile of 24 by 32, the same
	 * grid the waypoints use.
	 */
	public final int getFrameSize(final int column) {
		// The player's box comes from row frameBase+7 while shooting and frameBase+8 otherwise;
		// other kinds except 3 use tileFrames row frameBase+2 while shooting and frameBase
		// otherwise.
		switch (this.kind) {
		case 0: {
			switch (this.state) {
			case 32: {
				return Actor.frameTable[this.frameBase + 7][column];
			}
			default: {
				return Actor.frameTable[this.frameBase + 8][column];
			}
			}
		}
		case 3: {
			if (column == 2) {
				return 24;
			}
			return 32;
		}
		default: {
			switch (this.state) {
			case 32: {
				return Actor.tileFrames[this.frameBase + 2][column];
			}
			default: {
				return Actor.tileFrames[this.frameBase][column];
			}
			}
		}
		}
	}

	/**
	 * Boxes overlap when the span of both together is strictly less than the sum of their sizes on
	 * each axis. Example: 0..10 and 5..15 span 15, under 20, and overlap; 0..10 and 10..20 span 20
	 * and only touch, so they do not.
	 */
	public final boolean overlaps(final int x1, final int x2, final int y1, final int y2, final int otherX1, final int otherX2, final int otherY1, final int otherY2) {
		final int minX = Math.min(Math.min(x1, x2), Math.min(otherX1, otherX2));
		final int maxX = Math.max(Math.max(x1, x2), Math.max(otherX1, otherX2));
		final int minY = Math.min(Math.min(y1, y2), Math.min(otherY1, otherY2));
		final int maxY = Math.max(Math.max(y1, y2), Math.max(otherY1, otherY2));
		final int width = Math.abs(x1 - x2);
		final int otherWidth = Math.abs(otherX1 - otherX2);
		final int height = Math.abs(y1 - y2);
		final int otherHeight = Math.abs(otherY1 - otherY2);
		return maxX - minX < width + otherWidth && maxY - minY < height + otherHeight;
	}

	public final void update() {
		// Both counters are ticks since the last stamp; setState and setPhase reset them.
		final int stateTicks = GameScreen.instance.frameTick - this.stateTime;
		final int phaseTicks = GameScreen.instance.frameTick - this.spawnTime;
		// Phase 1 lasts at least 50 ticks and goes on while bit 0x80 of keyState is set.
		if (this.phase == 1 && phaseTicks > 50 && (GameScreen.instance.keyState & 0x80) == 0x0) {
			this.phase = 0;
		}
		switch (this.kind) {
		case 0: {
			switch (this.state) {
			// Charging holds until a setState call from elsewhere releases it.
			case 16: {
				break;
			}
			case 0: {
				// Thirty idle ticks without a fall switch to state 3, which returns to 0 after 10
				// ticks. It is forced because an unforced 3 to 0 is refused.
				if (stateTicks >= 30 && this.speedY == 0) {
					this.setState(3, true);
					break;
				}
				break;
			}
			case 32: {
				// After 5 ticks the shot ends; collideWith's growing box reaches its full range
				// exactly at elapsed 5, since range * 5 / 5 is the range.
				if (stateTicks >= 5) {
					this.setState(0, true);
					break;
				}
				break;
			}
			case 6: {
				// After 5 hurt ticks, health below zero starts dying; otherwise phase 1 gives
				// invulnerability and control returns at state 0.
				if (stateTicks >= 5) {
					if (this.health < 0) {
						this.setState(7, true);
						break;
					}
					this.setPhase(1);
					this.setState(0, true);
					break;
				}
				else {
					break;
				}
			}
			case 7: {
				// After 10 dying ticks a life is spent, health refills to 3 and the player
				// reappears at GameScreen's startX and startY.
				if (stateTicks >= 10) {
					--GameScreen.instance.livesLeft;
					this.health = 3;
					this.posX = GameScreen.instance.startX;
					this.posY = GameScreen.instance.startY;
					this.setState(0, true);
					break;
				}
				break;
			}
			case 3: {
				if (stateTicks >= 10) {
					this.setState(0, true);
					break;
				}
				break;
			}
			case 1: {
				// Ending the jump assigns state directly instead of calling setState, so stateTime
				// is not restamped and state 0's 30-tick idle count includes the 4 jump ticks.
				if (stateTicks >= this.jumpOffsets.length) {
					this.state = 0;
					break;
				}
				this.posY += this.jumpOffsets[stateTicks];
				break;
			}
			}
			break;
		}
		case 1: {
			switch (this.state) {
			case 6: {
				// Same hurt timing as the player, but a surviving enemy gets no invulnerability
				// phase.
				if (stateTicks >= 5) {
					if (this.health < 0) {
						this.setState(7, true);
						break;
					}
					this.setState(0, true);
					break;
				}
				else {
					break;
				}
			}
			case 7: {
				if (stateTicks >= 10) {
					// A dead enemy goes to phase 2, where render draws nothing and the random
					// moves below stop.
					this.setPhase(2);
					break;
				}
				break;
			}
			}
			// Once more than 10 ticks into a state other than hurt or dying, behaviors 1 and 2
			// reroll: when randomBelow(5) returns 0 they shoot, otherwise they walk at speed 4 in
			// a random direction. Both calls restamp stateTime, so the next reroll waits another
			// 11 ticks.
			if (stateTicks > 10 && this.state != 6 && this.state != 7 && this.phase != 2) {
				final int choice = MainMIDlet.randomBelow(5);
				switch (this.behavior) {
				case 0: {
					break;
				}
				case 1:
				case 2: {
					if (choice == 0) {
						this.setState(32, true);
						break;
					}
					this.direction = ((MainMIDlet.randomBelow(2) == 0) ? -1 : 1);
					this.speedX = this.direction * 4;
					this.setState(0, true);
					break;
				}
				}
			}
			break;
		}
		case 2: {
			switch (this.behavior) {
			case 1: {
				// Arrival needs exact pixel equality; on arrival the item stops for this tick and
				// the index wraps to 0 after the last waypoint. Example: waypoint (3, 5) is
				// reached at x 84, y 160.
				if (this.waypoints[this.waypointIndex][0] * 24 + 12 == this.posX && this.waypoints[this.waypointIndex][1] * 32 == this.posY) {
					this.waypointIndex = (this.waypointIndex + 1) % this.waypoints.length;
					this.speedX = 0;
					this.speedY = 0;
				}
				else {
					this.speedX = MainMIDlet.sign(this.waypoints[this.waypointIndex][0] * 24 + 12 - this.posX) * 2;
					this.speedY = MainMIDlet.sign(this.waypoints[this.waypointIndex][1] * 32 - this.posY) * 2;
				}
			}
			case 2: {
				break;
			}
			case 3: {
				break;
			}
			case 4: {
				// In phase 4 the item lets go of the player after 15 ticks and resets to phase 0
				// after 124, matching render, which hides it from tick 15.
				if (this.phase == 4) {
					if (GameScreen.instance.player.target == this && phaseTicks > 15) {
						GameScreen.instance.player.target = null;
					}
					if (phaseTicks > 124) {
						this.setPhase(0);
					}
					else {
						break;
					}
				}
				break;
			}
			case 5: {
				// Releases the player during ticks 16 to 31 of each 32-tick cycle, while render
				// hides the item from 15 to 31.
				if (GameScreen.instance.player.target == this && (GameScreen.instance.frameTick & 0x1F) > 15) {
					GameScreen.instance.player.target = null;
				}
				break;
			}
			case 6: {
				// Parked at waypoint 0, the item stays put until the player's target is this; once
				// moving it loops through every waypoint and parks again on returning to 0.
				if (GameScreen.instance.player.target != this && this.waypointIndex == 0 && this.waypoints[this.waypointIndex][0] * 24 + 12 == this.posX && this.waypoints[this.waypointIndex][1] * 32 == this.posY) {
					this.speedX = 0;
					this.speedY = 0;
				}
				else if (this.waypoints[this.waypointIndex][0] * 24 + 12 == this.posX && this.waypoints[this.waypointIndex][1] * 32 == this.posY) {
					this.waypointIndex = (this.waypointIndex + 1) % this.waypoints.length;
					this.speedX = 0;
					this.speedY = 0;
				}
				else {
					this.speedX = MainMIDlet.sign(this.waypoints[this.waypointIndex][0] * 24 + 12 - this.posX) * 2;
					this.speedY = MainMIDlet.sign(this.waypoints[this.waypointIndex][1] * 32 - this.posY) * 2;
					break;
				}
				break;
			}
			}
			break;
		}
		default: {
			break;
		}
		}
		GameScreen.instance.moveSprite(this);
		// 12 px is half a 24 px tile either side of the target's centre.
		if (this.target != null && (this.posX < this.target.posX - 12 || this.posX > this.target.posX + 12)) {
			this.target = null;
		}
	}

	/**
	 * fallStartY records posY only when a fall begins, so repeated calls keep the first height.
	 */
	public final void startFall() {
		// A jump in progress cannot start a fall.
		if (this.state == 1) {
			return;
		}
		if (this.speedY != 4) {
			this.fallStartY = this.posY;
		}
		this.speedY = 4;
	}

	public final void endFall() {
		// Ending a fall 112 px or more below its start, 3.5 tiles, costs health.
		if (this.speedY == 4 && this.posY - this.fallStartY >= 112) {
			this.onHit();
			MainMIDlet.vibrate(10, 200L);
		}
		this.speedY = 0;
	}

	public final void onHit() {
		// Phase 1 blocks damage entirely; the forced state 6 overrides any state that would refuse
		// an unforced change.
		if (this.phase == 1) {
			return;
		}
		--this.health;
		this.setState(6, true);
	}

	/**
	 * n3 from 0 to 2 is the size, and 3 to 5 repeats those sizes in the second colour. The cases
	 * fall through, so larger sizes also draw the smaller shapes, scaled by n3; any other n3 only
	 * sets the colour.
	 */
	public static final void drawBadge(final int n, final int n2, int n3) {
		if (n3 < 3) {
			GameScreen.graphics.setColor(16777164);
		}
		else {
			GameScreen.graphics.setColor(16777215);
			n3 -= 3;
		}
		switch (n3) {
		case 2: {
			GameScreen.graphics.fillRect(n - 5, n2 - 1, 11, 3);
			GameScreen.graphics.fillRect(n - 3, n2 - 2, 7, 5);
			GameScreen.graphics.fillRect(n - 1, n2 - 7, 3, 15);
		}
		case 1: {
			final int n4 = (n3 == 1) ? 1 : 2;
			final int n5 = (n3 == 1) ? 1 : 4;
			GameScreen.graphics.fillRect(n - n4, n2 - n5, n4 * 2 + 1, n5 * 2 + 1);
		}
		case 0: {
			// Example for size 2: arms reach 8 px across, 11 up and 12 down, over the 5 by 9 block
			// from case 1 and the rectangles from case 2.
			final int n6 = (n3 == 0) ? 1 : ((n3 == 1) ? 3 : 8);
			final int n7 = (n3 == 0) ? 1 : ((n3 == 1) ? 3 : 11);
			final int n8 = (n3 == 0) ? n7 : (n7 + 1);
			GameScreen.graphics.drawLine(n - n6, n2, n + n6, n2);
			GameScreen.graphics.drawLine(n, n2 - n7, n, n2 + n8);
		}
		default: {}
		}
	}

	/**
	 * As in drawBadge, n3 of 3 or more selects the second palette and is reduced by 3 before use.
	 */
	public static final void drawMarker(final int n, final int n2, final int n3) {
		if (n3 >= 3) {
			drawCross(n, n2, n3 - 3, 16777215, 16701846, 14257152);
		}
		else {
			drawCross(n, n2, n3, 16558172, 16558172, 16776960);
		}
	}

	/**
	 * Arms reach n3 + 2 px from the centre; size 2 adds a filled plus, sizes above 0 an inner
	 * layer in color2, and color3 always paints the 3 px centre.
	 */
	public static final void drawCross(final int n, final int n2, final int n3, final int color, final int color2, final int color3) {
		GameScreen.graphics.setColor(color);
		GameScreen.graphics.drawLine(n - (n3 + 2), n2, n + (n3 + 2), n2);
		GameScreen.graphics.drawLine(n, n2 - (n3 + 2), n, n2 + (n3 + 2));
		if (n3 == 2) {
			GameScreen.graphics.fillRect(n - 2, n2 - 1, 5, 3);
			GameScreen.graphics.fillRect(n - 1, n2 - 2, 3, 5);
		}
		if (n3 > 0) {
			GameScreen.graphics.setColor(color2);
			GameScreen.graphics.drawLine(n - 2, n2, n + 2, n2);
			GameScreen.graphics.drawLine(n, n2 - 2, n, n2 + 2);
			GameScreen.graphics.fillRect(n - 1, n2 - 1, 3, 3);
		}
		GameScreen.graphics.setColor(color3);
		GameScreen.graphics.drawLine(n - 1, n2, n + 1, n2);
		GameScreen.graphics.drawLine(n, n2 - 1, n, n2 + 1);
	}

	/**
	 * n and n2 shift world coordinates into screen coordinates. frameIndex steps every 2 ticks
	 * modulo frameCount, so frameCount must not be zero.
	 */
	public final void render(final int n, final int n2, final int spriteFlags) {
		final int n3 = this.posX + n;
		final int n4 = this.posY + n2;
		final int n5 = GameScreen.instance.frameTick - this.stateTime;
		final int n6 = GameScreen.instance.frameTick - this.spawnTime;
		this.frameIndex = GameScreen.instance.frameTick / 2 % this.frameCount;
		final boolean b = this.direction < 0;
		// n16 indexes the per-tick jump and hop tables, so in state 1 it must stay within their
		// lengths.
		final int n16 = GameScreen.instance.frameTick - this.stateTime - 1;
		switch (this.kind) {
		case 0: {
			int n17 = n4;
			int n18 = n3;
			// The player is drawn as three stacked pieces: the lowest at the feet, the next
			// standing on it with 2 px overlap, the top on that, each y taken from the row heights
			// beneath it.
			int n20 = n4 - Actor.frameTable[this.frameBase + this.frameIndex][3] + 2;
			int n21 = n20 - Actor.frameTable[this.frameBase + 2 + this.frameIndex][3] + 2;
			// Upper pieces sit 3 px behind the facing direction, and the middle one is then moved
			// 2 px forward.
			int n22 = n18 + (b ? 3 : -3);
			int n23 = n22 + (b ? -2 : 2);
			int frameBase = this.frameBase + 4;
			int frameIndex = this.frameIndex;
			int frameIndex2 = this.frameIndex;
			// During invulnerability nothing is drawn on ticks 5 to 7 of every 8, so the player
			// blinks.
			if (this.phase == 1 && (GameScreen.instance.frameTick & 0x7) > 4) {
				break;
			}
			switch (this.state) {
			case 1: {
				// On the first jump tick the upper pieces drop 8 and 4 px and the top piece uses
				// the next row, a crouch before the rise.
				n21 += new int[] { 8, 0, 0, 0 }[n16];
				n20 += new int[] { 4, 0, 0, 0 }[n16];
				frameBase += new int[] { 1, 1, 0, 0 }[n16];
				int n24 = 0;
				// Subtracting the offsets summed through n16 undoes the rise so far, so the view
				// keeps the jump's take-off height.
				for (int i = 0; i <= n16; ++i) {
					n24 += this.jumpOffsets[i];
				}
				GameScreen.instance.scrollTo(this.posX, this.posY - n24);
				break;
			}
			case 3: {
				frameBase = this.frameBase + 4 + 1;
				// State 3 draws an extra row, frameBase+6, beside the top piece, then falls
				// through to freeze the animation as in idle.
				GameScreen.drawSprite(this.spriteId, n22 + (b ? -12 : 12), n21 + 2, Actor.frameTable, this.frameBase + 6, 33, b);
			}
			case 0:
			case 4: {
				frameIndex = (frameIndex2 = 0);
				break;
			}
			case 16: {
				frameBase = this.frameBase + 4 + 1;
				frameIndex2 = 0;
				GameScreen.graphics.setColor(6077692);
				// The two charge markers bob 2 px in a 16-tick cycle, higher on ticks 9 to 15.
				if ((GameScreen.instance.frameTick & 0xF) > 8) {
					drawMarker(n23 + (b ? -5 : 5), n20 - 12, 0);
					drawMarker(n23 + (b ? -10 : 10), n20 - 10, 0);
					break;
				}
				drawMarker(n23 + (b ? -5 : 5), n20 - 10, 0);
				drawMarker(n23 + (b ? -10 : 10), n20 - 8, 0);
				break;
			}
			case 32: {
				GameScreen.drawSprite(this.spriteId, n3, n4, Actor.frameTable, this.frameBase + 7, 33, b);
				GameScreen.graphics.setColor(16776960);
				GameScreen.graphics.drawLine(n23 + (b ? -15 : 15), n20 - 15, n23 + (b ? -25 : 25), n20 - 18);
				GameScreen.graphics.drawLine(n23 + (b ? -18 : 18), n20 - 14, n23 + (b ? -25 : 25), n20 - 16);
				GameScreen.graphics.drawLine(n23 + (b ? -15 : 15), n20 - 11, n23 + (b ? -25 : 25), n20 - 14);
				final int n24 = this.shotY + n2;
				// Markers advance with the same formula as the hit box in collideWith, scaled by
				// elapsed ticks over 5; their ranges run 55 to 64 after a long charge and 13 to 22
				// after a short one, the largest matching the box's 64 and 22.
				drawMarker(n23 + (b ? -1 : 1) * this.getFrameSize(2) / 2 + (b ? -1 : 1) * ((this.chargeTime > 10) ? 57 : 15) * n5 / 5, n24 - 16, 1);
				drawMarker(n23 + (b ? -1 : 1) * this.getFrameSize(2) / 2 + (b ? -1 : 1) * ((this.chargeTime > 10) ? 62 : 20) * n5 / 5, n24 - 12, 1);
				drawMarker(n23 + (b ? -1 : 1) * this.getFrameSize(2) / 2 + (b ? -1 : 1) * ((this.chargeTime > 10) ? 62 : 20) * n5 / 5, n24 - 24, 1);
				drawMarker(n23 + (b ? -1 : 1) * this.getFrameSize(2) / 2 + (b ? -1 : 1) * ((this.chargeTime > 10) ? 57 : 15) * n5 / 5, n24 - 8, 0);
				drawMarker(n23 + (b ? -1 : 1) * this.getFrameSize(2) / 2 + (b ? -1 : 1) * ((this.chargeTime > 10) ? 64 : 22) * n5 / 5, n24 - 18, 0);
				drawMarker(n23 + (b ? -1 : 1) * this.getFrameSize(2) / 2 + (b ? -1 : 1) * ((this.chargeTime > 10) ? 55 : 13) * n5 / 5, n24 - 20, 0);
				return;
			}
			case 6: {
				GameScreen.drawSprite(this.spriteId, n18, n17, Actor.frameTable, this.frameBase + 8, 33, b);
				GameScreen.graphics.setColor(0);
				GameScreen.graphics.drawLine(n18 + this.direction * 13, n17 - 13, n18 + this.direction * 20, n17 - 10);
				return;
			}
			case 7: {
				GameScreen.drawSprite(this.spriteId, n18, n17, Actor.frameTable, this.frameBase + 9, 33, b);
				GameScreen.graphics.setColor(0);
				GameScreen.graphics.drawLine(n18 + this.direction * 19, n17 - 2, n18 + this.direction * 27, n17 - 2);
				return;
			}
			}
			// Shooting, hurt and dying return before this point, so the view follows the player
			// only in the remaining states and only when not jumping or falling.
			if (this.state != 1 && this.speedY <= 0) {
				GameScreen.instance.scrollTo(this.posX, this.posY);
			}
			GameScreen.drawSprite(this.spriteId, n18, n17, Actor.frameTable, this.frameBase + 0 + frameIndex2, 33, b);
			GameScreen.drawSprite(this.spriteId, n23, n20, Actor.frameTable, this.frameBase + 2 + frameIndex, 33, b);
			GameScreen.drawSprite(this.spriteId, n22, n21, Actor.frameTable, frameBase, 33, b);
			return;
		}
		case 1: {
			// Phase 2 is a dead enemy, drawn as nothing.
			if (this.phase == 2) {
				break;
			}
			switch (this.state) {
			case 7: {
				// Dying blinks: hidden while bit 2 of the elapsed ticks is set, 4 ticks off in
				// every 8, otherwise it falls through to the hurt frame.
				if ((n5 >> 2 & 0x1) > 0) {
					return;
				}
			}
			case 6: {
				GameScreen.drawSprite(this.spriteId, n3, n4, Actor.tileFrames, this.frameBase + 3, spriteFlags, b);
				return;
			}
			case 32: {
				GameScreen.drawSprite(this.spriteId, n3, n4, Actor.tileFrames, this.frameBase + 2, spriteFlags, b);
				return;
			}
			default: {
				GameScreen.drawSprite(this.spriteId, n3, n4, Actor.tileFrames, this.frameBase + this.frameIndex, spriteFlags, b);
				return;
			}
			}
		}
		case 2: {
			switch (this.behavior) {
			case 1:
			case 6: {
				// Behaviors 1 and 6 draw from the current world's background tiles, 12 px up.
				GameScreen.drawSprite(this.spriteId, n3, n4 - 12, GameScreen.backgroundTiles, this.frameBase + GameScreen.tileOffsets[GameScreen.instance.world], 17, false);
				break;
			}
			case 2: {
				switch (this.phase) {
				case 0: {
					GameScreen.drawSprite(this.spriteId, n3, n4, Actor.tileFrames, this.frameBase, 33, false);
					break;
				}
				case 3: {
					// A collected item rises 2 px a tick and disappears after 10 ticks.
					if (n6 < 10) {
						GameScreen.drawSprite(this.spriteId, n3, n4, Actor.tileFrames, this.frameBase + 1, 33, false);
						GameScreen.drawSprite(this.spriteId, n3, n4 - (n6 << 1), Actor.tileFrames, this.frameBase + 1 + this.itemType, 33, false);
					}
					break;
				}
				}
				break;
			}
			case 3: {
				switch (this.phase) {
				case 0: {
					GameScreen.drawSprite(this.spriteId, n3, n4, Actor.tileFrames, this.frameBase + this.frameIndex, 33, false);
					break;
				}
				case 3: {
					if (n6 < 10) {
						GameScreen.drawSprite(this.spriteId, n3, n4 - (n6 << 1), Actor.tileFrames, this.frameBase + 2 + this.frameIndex, 33, false);
					}
					break;
				}
				}
				break;
			}
			case 4: {
				// Phase 0 is always drawn. In phase 4 the item shows solid for ticks 0 to 6, on
				// odd ticks only up to 14, and not at all from 15 until update resets it.
				if ((this.phase == 0 || (this.phase == 4 && (n6 & 0x1F) < 15)) && (this.phase == 0 || n6 < 7 || (n6 < 15 && (n6 & 0x1) > 0))) {
					GameScreen.drawSprite(this.spriteId, n3, n4 - 12, GameScreen.backgroundTiles, this.frameBase + GameScreen.tileOffsets[GameScreen.instance.world], 17, false);
					return;
				}
				return;
			}
			case 5: {
				// The same pattern repeats every 32 ticks of the global clock: solid for 0 to 6,
				// odd ticks to 14, hidden from 15 to 31.
				if ((GameScreen.instance.frameTick & 0x1F) < 15 && ((GameScreen.instance.frameTick & 0x1F) < 7 || (GameScreen.instance.frameTick & 0x1) > 0)) {
					GameScreen.drawSprite(this.spriteId, n3, n4 - 12, GameScreen.backgroundTiles, this.frameBase + GameScreen.tileOffsets[GameScreen.instance.world], 17, false);
					return;
				}
				return;
			}
			}
			return;
		}
		case 3: {
			return;
		}
		case 4: {
			// Kind 4 repeats the player's three-piece drawing; its hop moves only the drawn y by
			// summed hopOffsets, never posY.
			int n17 = n4;
			if (this.state == 1) {
				for (int j = 0; j <= n16; ++j) {
					n17 += this.hopOffsets[j];
				}
			}
			int n18 = n3;
			int n20 = n17 - Actor.frameTable[this.frameBase + this.frameIndex][3] + 2;
			int n21 = n20 - Actor.frameTable[this.frameBase + 2 + this.frameIndex][3] + 2;
			int n22 = n18 + (b ? 3 : -3);
			int n23 = n22 + (b ? -2 : 2);
			int frameBase = this.frameBase + 4;
			int frameIndex = this.frameIndex;
			int frameIndex2 = this.frameIndex;
			switch (this.state) {
			case 1: {
				n21 += new int[] { 8, 0, 0, 0, 0, 0, 0, 0, 0, 8 }[n16];
				n20 += new int[] { 4, 0, 0, 0, 0, 0, 0, 0, 0, 4 }[n16];
				frameBase += new int[] { 1, 1, 0, 0, 0, 0, 0, 0, 1, 1 }[n16];
				break;
			}
			case 0: {
				frameIndex = (frameIndex2 = 0);
				break;
			}
			}
			GameScreen.drawSprite(this.spriteId, n18, n17, Actor.frameTable, this.frameBase + 0 + frameIndex2, 33, b);
			GameScreen.drawSprite(this.spriteId, n23, n20, Actor.frameTable, this.frameBase + 2 + frameIndex, 33, b);
			GameScreen.drawSprite(this.spriteId, n22, n21, Actor.frameTable, frameBase, 33, b);
			// Render, not update, ends the hop: on the last table entry it forces state 0.
			if (this.state == 1 && n16 == this.hopOffsets.length - 1) {
				this.setState(0, true);
				return;
			}
			break;
		}
		default: {
			GameScreen.drawSprite(this.spriteId, n3, n4, Actor.tileFrames, this.frameBase + this.frameIndex, spriteFlags, b);
			break;
		}
		}
	}
}

/*
 * Runs a two-team grid battle. The constructor scatters obstacles and places soldier pairs,
 * advanceTeam gives each living member of one team a turn and then checks the result, and attack
 * resolves one strike between orthogonal neighbours. Each roster entry is a Placement wrapping
 * either a built-in Soldier (kind 1 to 3, driven by the rules inside advanceTeam) or an object of
 * a class loaded by name (kind -1, read and written through public fields and a performMyTurn
 * method found by reflection). advanceTeam sets current and attackCount before a turn runs, and
 * attack reads them. Broken rules end the program through a message dialog and System.exit(1),
 * while reflection errors are rethrown as RuntimeException.
 */
package framework;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;

/**
 * Package-private and final. The grid size, obstacle map and roster live here, and BattleField is
 * built with a reference to this object.
 */
final class Battle {
	/**
	 * Roster of Placement entries, red and blue alternating in creation order. Dead entries stay
	 * until removeDead runs at the end of advanceTeam.
	 */
	private ArrayList soldiers = new ArrayList();
	private BattleField field;
	/**
	 * All 24 orderings of the four direction codes. A built-in soldier draws one at random each
	 * turn as directionOrder, so scans that stop at the first match do not always favour direction
	 * 0.
	 */
	private static final int[][] permutations = new int[][] { { 0, 1, 2, 3 }, {
			0, 1, 3, 2 }, { 0, 2, 1, 3 }, { 0, 2, 3, 1 }, { 0, 3, 1, 2 },
			{ 0, 3, 2, 1 }, { 1, 0, 2, 3 }, { 1, 0, 3, 2 }, { 1, 2, 0, 3 },
			{ 1, 2, 3, 0 }, { 1, 3, 0, 2 }, { 1, 3, 2, 0 }, { 2, 0, 1, 3 },
			{ 2, 0, 3, 1 }, { 2, 1, 3, 0 }, { 2, 1, 0, 3 }, { 2, 3, 0, 1 },
			{ 2, 3, 1, 0 }, { 3, 0, 1, 2 }, { 3, 0, 2, 1 }, { 3, 1, 2, 0 },
			{ 3, 1, 0, 2 }, { 3, 2, 0, 1 }, { 3, 2, 1, 0 } };
	/**
	 * obstacles[row][col] is true for blocked cells. It is filled only in the constructor and
	 * sized rows by cols.
	 */
	boolean[][] obstacles;
	/**
	 * The placement whose turn is running. attack and isOpposingCell read it, so it must be set
	 * before either is called.
	 */
	private Placement current;
	/**
	 * Number of attack calls during the current turn. It is reset to 0 before each soldier acts
	 * and checked after the soldier finishes.
	 */
	private int attackCount;

	/**
	 * One row of character codes per built-in kind: row 0 maps to kind 1, row 1 to kind 2 and row
	 * 2 to kind 3 in addSoldier.
	 */
	private static int[][] codeTables = new int[][] {
	/* these numbers get +20 to garble the class names */
	{ 49, 77, 95, 101 }, { 57, 81, 80, 85, 97, 89 }, { 63, 89, 77, 94, 96 } };

	static String[] typeNames = new String[codeTables.length];
	static {
		// Builds each typeNames entry once at class load by appending one char per code after the
		// shift.
		for (int i = 0; i < codeTables.length; i++) {
			typeNames[i] = new String();
			for (int j = 0; j < codeTables[i].length; j++)
				typeNames[i] += (char) (codeTables[i][j] + 20);
		}
	}

	private int rows;
	private int cols;
	
	/**
	 * Offsets to the eight cells at Manhattan distance 2, clockwise from two rows up. Index 0 is
	 * (-2,0), 2 is (0,+2), 4 is (+2,0) and 6 is (0,-2), and each odd index is the diagonal between
	 * its neighbours, for example 3 is (+1,+1).
	 */
	private final static int[] neighborColOffsets = { 0, 1, 2, 1, 0, -1, -2, -1 };
	private final static int[] neighborRowOffsets = { -2, -1, 0, 1, 2, 1, 0, -1 };
	/**
	 * Direction codes used throughout: 0 is one row up, 1 is one column right, 2 is one row down
	 * and 3 is one column left.
	 */
	private final static int[] colOffsets4 = { 0, 1, 0, -1 };
	private final static int[] rowOffsets4 = { -1, 0, 1, 0 };
	/**
	 * Scratch buffers refilled at the start of each built-in soldier's turn. They are static, so
	 * every Battle instance shares them and their contents hold only for the turn being played. An
	 * entry is 1 where that distance-2 or adjacent cell holds the soldier's enemyTeam.
	 */
	private static int[] neighborOccupied = new int[8];
	private static int[] adjacentOccupied = new int[4];
	/**
	 * teamCounts[d] counts enemies among the three distance-2 cells on side d. For d = 0 these are
	 * neighbours 7, 0 and 1, which all lie above the soldier's row.
	 */
	private static int[] teamCounts = new int[4];
	private static int enemyCount;
	/**
	 * Places numObstacles distinct obstacles, redrawing random cells until an unblocked one comes
	 * up. It then adds numPairs red and blue soldiers alternately. Obstacles go first because
	 * addSoldier asks cellStatus for a free cell.
	 */
	Battle(int rows, int cols, int numPairs, int numObstacles,
			String className1, String className2) {
		this.field = new BattleField(this);
		this.rows = rows;
		this.cols = cols;
		soldiers.clear();
		obstacles = new boolean[rows][cols];
		for (int i = 0; i < numObstacles; i++) {
			int obstCol, obstRow;
			do {
				obstCol = Random131.getRandomInteger(cols);
				obstRow = Random131.getRandomInteger(rows);
			} while (obstacles[obstRow][obstCol]);
			obstacles[obstRow][obstCol] = true;
		}

		for (int i = 0; i < numPairs; i++) {
			addSoldier(className1, BattleField.RED_TEAM);
			addSoldier(className2, BattleField.BLUE_TEAM);
		}
	}

	/**
	 * A name equal to one of the three typeNames makes a built-in Soldier of kind 1, 2 or 3. Any
	 * other name is loaded with Class.forName, and the first constructor getConstructors returns
	 * is called with (field, team, row, col), with team and both coordinates boxed as Integer. In
	 * both cases the cell is redrawn until cellStatus reports EMPTY.
	 */
	private void addSoldier(String className, int team) {
		if (className.equals(typeNames[0]) || className.equals(typeNames[1])
				|| className.equals(typeNames[2])) {
			Soldier soldier = new Soldier();
			int type;
			if (className.equals(typeNames[0]))
				type = 1;
			else if (className.equals(typeNames[1]))
				type = 2;
			else
				type = 3;
			int col1, row1;
			do {
				row1 = Random131.getRandomInteger(rows);
				col1 = Random131.getRandomInteger(cols);
			} while (cellStatus(row1, col1) != BattleField.EMPTY);

			soldier.init(field, team, row1, col1);
			Placement place = new Placement(soldier, type);
			soldiers.add(place);

			return;
		} else {
			Constructor[] con = null;

			try

			{
				// An unknown class name reaches fail, which exits, so con is never used while
				// null.
				con = Class.forName(className).getConstructors();
			} catch (ClassNotFoundException e) {

				fail("You have requested a class that does not exist: "
						+ className, null);
			}

			Object[] params = new Object[4];

			params[0] = field;
			params[1] = team;

			do {
				params[2] = Random131.getRandomInteger(rows);
				params[3] = Random131.getRandomInteger(cols);
			} while (cellStatus(((Integer) params[2]).intValue(),
					((Integer) params[3]).intValue()) != BattleField.EMPTY);

			Object soldier = null;
			try {
				// Any constructor failure, including an exception thrown by the class itself, is
				// rethrown unchecked.
				soldier = con[0].newInstance(params);
			} catch (IllegalArgumentException e) {
				throw new RuntimeException(e);
			} catch (InstantiationException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e);
			}
			// Kind -1 marks a reflective soldier. Every later read of its team, health, row or col
			// goes through getIntField.
			Placement soldierPlacement = new Placement(soldier, -1);
			soldiers.add(soldierPlacement);
		}

	}

	/**
	 * Returns the roster list itself, so callers see and can change the live entries.
	 */
	final ArrayList getSoldiers() {
		return soldiers;
	}

	/**
	 * For each living member of teamNum, changes state 6 to 0 and state 1 to 7, leaving other
	 * states and the other team alone. Team and health are read from the source object, not from
	 * the Placement.
	 */
	final void playTeam(int teamNum) {
		Iterator iter = soldiers.iterator();
		while (iter.hasNext()) {
			Placement p = (Placement) iter.next();

			int team, health;
			if (p.kind < 0) {
				team = getIntField(p.source, "team");
				health = getIntField(p.source, "health");
			} else {
				team = ((Soldier) p.source).team;
				health = ((Soldier) p.source).health;
			}

			if (team == teamNum && health > 0) {
				if (p.state == 6)
					p.state = 0;
				else if (p.state == 1)
					p.state = 7;
			}
		}
	}

	/**
	 * Gives every living member of teamNum one turn in roster order and validates each result
	 * against that placement's recorded row and col. Dead entries are dropped only after the whole
	 * team has acted.
	 */
	final void advanceTeam(int teamNum) {
		Iterator iter = soldiers.iterator();
		while (iter.hasNext()) {
			Placement p = (Placement) iter.next();

			if (p.kind < 0) {
				if (getIntField(p.source, "team") != teamNum
						|| getIntField(p.source, "health") <= 0)
					continue;

				// auto heal by 1
				if (p.health < getIntField(p.source, "INITIAL_HEALTH")) {
					// The Placement's health is the reference value. Writing it back to the object
					// lets attack later detect any change the object made to its own health.
					p.health++;
					setIntField(p.source, "health", p.health);
				}
			} else {
				if (((Soldier) p.source).team != teamNum
						|| ((Soldier) p.source).health <= 0)
					continue;

				// Built-in soldiers heal by one in the same way, up to Soldier.FULL_HEALTH, with
				// the Placement and the Soldier kept equal.
				if (p.health < Soldier.FULL_HEALTH) {
					p.health++;
					if (p.kind < 0)
						setIntField(p.source, "health", p.health);
					else
						((Soldier) p.source).health = p.health;

				}
			}

			// A soldier that has been hit since its
			// last turn loses this turn. It still heals first, and it skips the move checks below.
			if (p.hit) {
				// State 8 marks the skipped turn. Clearing hit means several hits before this turn
				// still cost only one turn.
				p.state = 8;
				p.hit = false;
				continue;
			} else {
				// current and attackCount must be set before the soldier acts, so attack can check
				// who is striking and how often.
				p.state = 2;
				current = p;
				attackCount = 0;
				// The label lets each strategy end the turn with break turn as soon as it has
				// moved or attacked, jumping straight to the validation below.
				turn: try {
					if (p.kind > 0){
						Soldier soldier = (Soldier) p.source;
						if (p.kind == 1) {
							// A fresh random direction order each turn, which attacks and some
							// moves scan in. jitter counts this soldier's turns and drives the
							// recompute cadence below.
							soldier.directionOrder = permutations[Random131.getRandomInteger(24)];

							soldier.jitter++;

							for (int i = 0; i < 8; i++)
								neighborOccupied[i] = field.get(soldier.row
										+ neighborRowOffsets[i], soldier.col
										+ neighborColOffsets[i]) == soldier.enemyTeam ? 1
										: 0;
							for (int i = 0; i < 4; i++) {
								adjacentOccupied[i] = field.get(
										soldier.row + rowOffsets4[i], soldier.col
												+ colOffsets4[i]) == soldier.enemyTeam ? 1
										: 0;
								// Every step below is gated on directionOpen, the result of canMove(i).
								soldier.directionOpen[i] = soldier.canMove(i);
							}
							// enemyCount is the number of orthogonally adjacent enemies, from 0 to
							// 4.
							enemyCount = 0;
							for (int i = 0; i < adjacentOccupied.length; i++) {
								enemyCount += adjacentOccupied[i];
							}
							teamCounts[3] = neighborOccupied[5]
									+ neighborOccupied[6] + neighborOccupied[7];
							teamCounts[1] = neighborOccupied[1]
									+ neighborOccupied[2] + neighborOccupied[3];
							teamCounts[0] = neighborOccupied[7]
									+ neighborOccupied[0] + neighborOccupied[1];
							teamCounts[2] = neighborOccupied[3]
									+ neighborOccupied[4] + neighborOccupied[5];
							soldier.markRings(soldier.row, soldier.col);
							// For each adjacent enemy, stores countAdjacent at that enemy's cell.
							// Any count of 2 or more makes that enemy the target at once, checked
							// in fixed order 0 to 3 ahead of the random order.
							int[] adjacentAllyCounts = new int[4];
							for (int i = 0; i < 4; i++) {
								if (adjacentOccupied[i] == 1) {
									adjacentAllyCounts[i] = soldier
											.countAdjacent(soldier.row
													+ rowOffsets4[i],
													soldier.col + colOffsets4[i]);
								}
							}
							for (int i = 0; i < 4; i++) {
								if (adjacentAllyCounts[i] >= 2) {
									field.attack(soldier.row + rowOffsets4[i],
											soldier.col + colOffsets4[i]);
									break turn;
								}
							}

							// Otherwise the first adjacent enemy in directionOrder is struck. With
							// enemies at directions 1 and 3 and order {3,0,1,2}, the soldier
							// attacks direction 3.
							if (enemyCount > 0) {
								for (int i = 0; i < 4; i++) {
									if (adjacentOccupied[soldier.directionOrder[i]] == 1) {
										field.attack(soldier.row
												+ rowOffsets4[soldier.directionOrder[i]],
												soldier.col
														+ colOffsets4[soldier.directionOrder[i]]);
										break;
									}
								}
							} else {
								// With no enemy adjacent, the soldier moves only when
								// hasFreeNeighbour is true, and otherwise does nothing this turn.
								if (soldier.hasFreeNeighbour()) {
									int dir;
									// dirScores is replaced with zeros before the search and
									// marking calls that follow.
									soldier.dirScores = new int[4];
									dir = soldier.searchDiagonals(7);
									if (dir == Soldier.NO_DIRECTION) {
										// jitter rises once per turn, so the direction is
										// recomputed only when more than 10 turns have passed
										// since the last recompute. Otherwise savedDir is reused.
										// Example: lastRecompute 5 and jitter 16 gives 11 > 10, so it
										// recomputes.
										if(soldier.jitter - soldier.lastRecompute > 10) {
											dir = soldier.dirToNearestOther();
											soldier.lastRecompute = soldier.jitter;
											soldier.savedDir = dir;
										} else {
											dir = soldier.savedDir;
										}
									}
									// The chosen direction, from the diagonal search, a fresh
									// recompute or savedDir, goes to markToward with argument 2
									// before markClosed and moveBest run.
									soldier.markToward(dir, 2);
									soldier.markClosed();
									soldier.moveBest();
								}
							}
						} else if (p.kind == 2) {
							// Kind 2 gathers the same neighbour data but keeps its side sums in
							// locals. It decides in tiers: retreat when pressed, otherwise attack
							// when an enemy is adjacent, otherwise move.
							soldier.directionOrder = permutations[Random131.getRandomInteger(24)];
							soldier.jitter++;

							if(soldier.health > 0){
								for (int i = 0; i < 8; i++)
									neighborOccupied[i] = field
											.get(soldier.row + neighborRowOffsets[i],
													soldier.col + neighborColOffsets[i]) == soldier.enemyTeam ? 1
											: 0;
								for (int i = 0; i < 4; i++) {
									adjacentOccupied[i] = field.get(soldier.row
											+ rowOffsets4[i], soldier.col
											+ colOffsets4[i]) == soldier.enemyTeam ? 1
											: 0;
									soldier.directionOpen[i] = soldier.canMove(i);
								}
								// This local shadows the static enemyCount for the rest of the
								// kind 2 branch.
								int enemyCount = 0;
								for (int i = 0; i < adjacentOccupied.length; i++)
									enemyCount += adjacentOccupied[i];
									
								int quad3score = neighborOccupied[5] + neighborOccupied[6] + neighborOccupied[7];
								int quad1score = neighborOccupied[1] + neighborOccupied[2] + neighborOccupied[3];
								int quad0score = neighborOccupied[7] + neighborOccupied[0] + neighborOccupied[1];
								int quad2score = neighborOccupied[3] + neighborOccupied[4] + neighborOccupied[5];
								
								// Retreat when more than one enemy is adjacent or health is below
								// 7. An open side wins only with a sum strictly below the current
								// score, checked in the order 3, 1, 0, 2, so ties keep the earlier
								// side. Example: two adjacent enemies with quad3score 1 and
								// quad1score 0, both open, give direction 1. With no adjacent
								// enemy and low health, the score starts at 0, nothing is below
								// it, and direction stays -1.
								if (enemyCount > 1 || soldier.health < 7) {
									int direction = -1, score = enemyCount;
									if(soldier.directionOpen[3] && quad3score < score){
										score = quad3score;
										direction = 3;
									}
									if(soldier.directionOpen[1] && quad1score < score){
										score = quad1score;
										direction = 1;
									}
									if(soldier.directionOpen[0] && quad0score < score){
										score = quad0score;
										direction = 0;
									}
									if(soldier.directionOpen[2] && quad2score < score){
										score = quad2score;
										direction = 2;
									}
									if(direction != -1){
										soldier.step(direction);
									} else if(enemyCount > 0){
										for(int i = 0; i < 4; i++){
											if(adjacentOccupied[i] == 1){
												field.attack(soldier.row + rowOffsets4[i],
														soldier.col + colOffsets4[i]);
												break;
											}
										}
									} else if(soldier.hasFreeNeighbour()){
										int dir = -1;
										
										// A wounded soldier passes dirToNearbyEnemy's result to
										// avoidOrMove. A healthy one tries searchRings, then the
										// cached or recomputed direction, then moveOrWander.
										if(!soldier.isFullHealth()){
											dir = soldier.dirToNearbyEnemy();
											soldier.avoidOrMove(dir);
										} else {
											int ringDir = soldier.searchRings(7);
											if(ringDir == Soldier.NO_DIRECTION) {
												// Same cadence as kind 1: dirToNearest is recomputed
												// only when more than 10 turns have passed since
												// lastRecompute, and savedDir is reused otherwise.
												if(soldier.jitter - soldier.lastRecompute > 10) {
													dir = soldier.dirToNearest();
													soldier.lastRecompute = soldier.jitter;
													soldier.savedDir = dir;
												} else {
													dir = soldier.savedDir;
												}
											} else {
												dir = ringDir;
											}
											soldier.moveOrWander(dir);
										}
									}
								} else if(enemyCount > 0){
									for(int i = 0; i < 4; i++){
										if(adjacentOccupied[i] == 1){
											field.attack(soldier.row + rowOffsets4[i],
													soldier.col + colOffsets4[i]);
											break;
										}
									}
								} else if(soldier.hasFreeNeighbour()){
									
									if(!soldier.isFullHealth()){
										int dir = -1;
										dir = soldier.dirToNearbyEnemy();
										soldier.avoidOrMove(dir);
									} else {
										int dir;
										int ringDir = soldier.searchRings(7);
										if(ringDir == Soldier.NO_DIRECTION) {
											if(soldier.jitter - soldier.lastRecompute > 10) {
												dir = soldier.dirToNearest();
												soldier.lastRecompute = soldier.jitter;
												soldier.savedDir = dir;
											} else {
												dir = soldier.savedDir;
											}
										} else {
											dir = ringDir;
										}
										soldier.moveOrWander(dir);
									}
								}
							}
						} else {
							// Kind 3 runs kind 2's retreat rule scanned in random order and kind
							// 1's focus attack. It then tries approach steps toward distance-2
							// enemies, ordinary attacks and ring-based steps, with plain movement
							// last.
							soldier.directionOrder = permutations[Random131.getRandomInteger(24)];
							soldier.jitter++;
							if(soldier.health > 0){
								for (int i = 0; i < 8; i++)
									neighborOccupied[i] = field.get(soldier.row
											+ neighborRowOffsets[i], soldier.col
											+ neighborColOffsets[i]) == soldier.enemyTeam ? 1
											: 0;
								for (int i = 0; i < 4; i++) {
									adjacentOccupied[i] = field.get(
											soldier.row + rowOffsets4[i], soldier.col
													+ colOffsets4[i]) == soldier.enemyTeam ? 1
											: 0;
									soldier.directionOpen[i] = soldier.canMove(i);
								}
								enemyCount = 0;
								for (int i = 0; i < adjacentOccupied.length; i++) {
									enemyCount += adjacentOccupied[i];
								}
								teamCounts[3] = neighborOccupied[5]
										+ neighborOccupied[6] + neighborOccupied[7];
								teamCounts[1] = neighborOccupied[1]
										+ neighborOccupied[2] + neighborOccupied[3];
								teamCounts[0] = neighborOccupied[7]
										+ neighborOccupied[0] + neighborOccupied[1];
								teamCounts[2] = neighborOccupied[3]
										+ neighborOccupied[4] + neighborOccupied[5];
								soldier.markRings(soldier.row, soldier.col);
								
								// Retreat takes the open side with the lowest teamCounts below
								// enemyCount, scanning directionOrder so that ties go to whichever
								// side comes first in this turn's order.
								if (enemyCount > 1 || soldier.health < 7) {
									int direction = -1, score = enemyCount;
									for (int i = 0; i < 4; i++) {
										if (soldier.directionOpen[soldier.directionOrder[i]] && teamCounts[soldier.directionOrder[i]] < score) {
											score = teamCounts[soldier.directionOrder[i]];
											direction = soldier.directionOrder[i];
										}
									}
									if (direction != -1) {
										soldier.step(direction);
										break turn;
									}
								}
								// Same focus rule as kind 1: an adjacent enemy whose cell gives
								// countAdjacent 2 or more is attacked at once.
								int[] adjacentAllyCounts = new int[4];
								for (int i = 0; i < 4; i++) {
										if (adjacentOccupied[i] == 1) {
												adjacentAllyCounts[i] = soldier
														.countAdjacent(soldier.row
																+ rowOffsets4[i],
																soldier.col + colOffsets4[i]);
										}
								}
								for (int i = 0; i < 4; i++) {
									if (adjacentAllyCounts[i] >= 2) {
										field.attack(
												soldier.row + rowOffsets4[i],
												soldier.col + colOffsets4[i]);
										break turn;
									}
								}
								
								// Each distance-2 enemy is checked clockwise from index 0. When
								// hasAdjacentTeam holds at its cell, the soldier steps toward it,
								// but only into an open side whose teamCounts is below 2. A
								// diagonal enemy offers two sides and tries the clockwise-earlier
								// one first; an enemy at index 3 tries direction 1, then direction
								// 2.
								if(neighborOccupied[0] == 1) {
									if(soldier.directionOpen[0]){
										if(soldier.hasAdjacentTeam(soldier.row + neighborRowOffsets[0], soldier.col + neighborColOffsets[0]) && teamCounts[0] < 2){
											soldier.step(0);
											break turn;
										}
									}
								}
								if(neighborOccupied[1] == 1){
									if(soldier.hasAdjacentTeam(soldier.row + neighborRowOffsets[1], soldier.col + neighborColOffsets[1])){
										if(soldier.directionOpen[0] && teamCounts[0] < 2){
											soldier.step(0);
											break turn;
										} else if(soldier.directionOpen[1] && teamCounts[1] < 2){
												soldier.step(1);
												break turn;
										}
									}
								}
								if(neighborOccupied[2] == 1){
									if(soldier.directionOpen[1] && soldier.hasAdjacentTeam(soldier.row + neighborRowOffsets[2], soldier.col + neighborColOffsets[2]) && teamCounts[1] < 2){
										soldier.step(1);
										break turn;
									}
								}
								if(neighborOccupied[3] == 1){
									if(soldier.hasAdjacentTeam(soldier.row + neighborRowOffsets[3], soldier.col + neighborColOffsets[3])){
										if(soldier.directionOpen[1] && teamCounts[1] < 2){
											soldier.step(1);
											break turn;
										} else if(soldier.directionOpen[2] && teamCounts[2] < 2){
												soldier.step(2);
												break turn;
										}
									}
								}
								if(neighborOccupied[4] == 1){
									if(soldier.directionOpen[2] && soldier.hasAdjacentTeam(soldier.row + neighborRowOffsets[4], soldier.col + neighborColOffsets[4]) && teamCounts[2] < 2){
										soldier.step(2);
										break turn;
									}
								}
								if(neighborOccupied[5] == 1){
									if(soldier.hasAdjacentTeam(soldier.row + neighborRowOffsets[5], soldier.col + neighborColOffsets[5])){
										if(soldier.directionOpen[2] && teamCounts[2] < 2){
											soldier.step(2);
											break turn;
										} else if(soldier.directionOpen[3] && teamCounts[3] < 2){
												soldier.step(3);
												break turn;
										}
									}
								}
								if(neighborOccupied[6] == 1){
									if(soldier.directionOpen[3] && soldier.hasAdjacentTeam(soldier.row + neighborRowOffsets[6], soldier.col + neighborColOffsets[6]) && teamCounts[3] < 2){
										soldier.step(3);
										break turn;
									}
								}
								if(neighborOccupied[7] == 1){
									if(soldier.hasAdjacentTeam(soldier.row + neighborRowOffsets[7], soldier.col + neighborColOffsets[7])){
										if(soldier.directionOpen[3] && teamCounts[3] < 2){
											soldier.step(3);
											break turn;
										} else if(soldier.directionOpen[0] && teamCounts[0] < 2){
												soldier.step(0);
												break turn;
										}
									}
								}
							}
							
							// No approach step was taken: strike the first adjacent enemy in
							// directionOrder.
							if (enemyCount > 0) {
								for (int i = 0; i < 4; i++){
									if(adjacentOccupied[soldier.directionOrder[i]] == 1){
										field.attack(soldier.row
												+ rowOffsets4[soldier.directionOrder[i]],
												soldier.col
														+ colOffsets4[soldier.directionOrder[i]]);
										break turn;
									}
								}
							}
							// Ring-based steps. For each open side with fewer than two enemies,
							// the soldier steps there if one of that side's three distance-2 cells
							// holds an enemy and any ringMarks entry paired with that cell is set.
							// Diagonal cells pair with three marks and straight cells with four,
							// so neighbour 7 uses marks 9 to 11 and neighbour 0 uses 10, 11, 0 and
							// 1.
							if(soldier.directionOpen[0] && teamCounts[0] < 2){
									if(neighborOccupied[7] == 1 && (soldier.ringMarks[9] || soldier.ringMarks[10] || soldier.ringMarks[11])){
										soldier.step(0);
										break turn;
									} else if(neighborOccupied[0] == 1 && (soldier.ringMarks[10] || soldier.ringMarks[11] || soldier.ringMarks[0] || soldier.ringMarks[1]) ){
											soldier.step(0);
											break turn;
									} else if(neighborOccupied[1] == 1 && (soldier.ringMarks[0] || soldier.ringMarks[1] || soldier.ringMarks[2])){
											soldier.step(0);
											break turn;
									} 
							}
							if(soldier.directionOpen[1] && teamCounts[1] < 2){
									if(neighborOccupied[1] == 1 && (soldier.ringMarks[0] || soldier.ringMarks[1] || soldier.ringMarks[2])){
										soldier.step(1);
										break turn;
									} else if(neighborOccupied[2] == 1 && (soldier.ringMarks[1] || soldier.ringMarks[2] || soldier.ringMarks[3] || soldier.ringMarks[4]) ){
											soldier.step(1);
											break turn;
									} else if(neighborOccupied[3] == 1 && (soldier.ringMarks[3] || soldier.ringMarks[4] || soldier.ringMarks[5])){
											soldier.step(1);
											break turn;
									}
							}
							if(soldier.directionOpen[2] && teamCounts[2] < 2){
									if(neighborOccupied[3] == 1 && (soldier.ringMarks[3] || soldier.ringMarks[4] || soldier.ringMarks[5])){
										soldier.step(2);
										break turn;
									} else if(neighborOccupied[4] == 1 && (soldier.ringMarks[4] || soldier.ringMarks[5] || soldier.ringMarks[6] || soldier.ringMarks[7]) ){
											soldier.step(2);
											break turn;
								    } else if(neighborOccupied[5] == 1 && (soldier.ringMarks[6] || soldier.ringMarks[7] || soldier.ringMarks[8])){
											soldier.step(2);
											break turn;
									} 
							}
							if(soldier.directionOpen[3] && teamCounts[3] < 2){
									if(neighborOccupied[5] == 1 && (soldier.ringMarks[6] || soldier.ringMarks[7] || soldier.ringMarks[8])){
										soldier.step(3);
										break turn;
									} else if(neighborOccupied[6] == 1 && (soldier.ringMarks[7] || soldier.ringMarks[8] || soldier.ringMarks[9] || soldier.ringMarks[10]) ){
											soldier.step(3);
											break turn;
								    } else if(neighborOccupied[7] == 1 && (soldier.ringMarks[9] || soldier.ringMarks[10] || soldier.ringMarks[11])){
											soldier.step(3);
											break turn;
									} 
							}
							
							// Last resort when a free neighbour exists. A wounded soldier steps to
							// the open side with the fewest distance-2 enemies, since any count is
							// below the starting 1000. A healthy one runs kind 1's search and
							// marking sequence.
							if(soldier.hasFreeNeighbour()){
								if(!soldier.isFullHealth()){
									int direction = -1, adjustedWorstScore = 1000;
									for (int i = 0; i < 4; i++) {
										if(soldier.directionOpen[soldier.directionOrder[i]] && teamCounts[soldier.directionOrder[i]] < adjustedWorstScore){
											adjustedWorstScore = teamCounts[soldier.directionOrder[i]];
											direction = soldier.directionOrder[i];
										}
									}
									soldier.step(direction);
								} else {
									int dir;
									soldier.dirScores = new int[4];
									dir = soldier.searchDiagonals(7);
									if (dir == Soldier.NO_DIRECTION) {
										if(soldier.jitter - soldier.lastRecompute > 10) {
											dir = soldier.dirToNearestOther();
											soldier.lastRecompute = soldier.jitter;
											soldier.savedDir = dir;
										} else {
											dir = soldier.savedDir;
										}
									
									}
									soldier.markToward(dir, 2);
									soldier.markClosed();
									soldier.moveBest();
								}
							}
						}
					} else {
						
						// Reflective soldiers act through a public no-argument performMyTurn. Only
						// calls to attack raise attackCount, so the validation below sees strikes
						// made that way.
						Class cls = p.source.getClass();
						Method meth = cls.getMethod("performMyTurn", new Class[0]);
						meth.invoke(p.source, (Object[]) null);
					}
				}

				catch (IllegalArgumentException e) {
					throw new RuntimeException(e);
				} catch (SecurityException e) {
					throw new RuntimeException(e);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				} catch (InvocationTargetException e) {
					throw new RuntimeException(e);
				}

				catch (NoSuchMethodException e) {
					// A missing performMyTurn ends the program with a message.
					fail("Your class " + p.source.getClass()
							+ " does not contain a peformMyTurn method!", e);
				}
			}

			// validate moves
			if (attackCount > 1)
				fail(
						"Your soldier has attacked more than once in the same turn!",
						null);

			// The object's current position is compared with the recorded p.row and p.col to learn
			// what the soldier did this turn.
			int newRow, newCol;
			if (p.kind < 0) {
				newRow = getIntField(p.source, "row");
				newCol = getIntField(p.source, "col");
			} else {
				newRow = ((Soldier) p.source).row;
				newCol = ((Soldier) p.source).col;
			}

			// relRow and relCol are old minus new, so relRow 1 means the soldier went one row up.
			int relRow = p.row - newRow;
			int relCol = p.col - newCol;

			// Moving and attacking in the same turn is refused.
			if (attackCount > 0 && (relRow != 0 || relCol != 0))
				fail(
						"You have attacked and moved in the same turn!", null);

			// A legal move has exactly one of relRow and relCol at ±1 and the other at 0. A
			// diagonal step such as relRow 1 with relCol 1 fails the first test and falls to the
			// moved-too-far branch.
			if ((relRow == 0 || relCol == 0) && (relRow != 0 || relCol != 0)
					&& relRow <= 1 && relCol <= 1
					&& relRow >= -1 && relCol >= -1) // moved
			{
				if (newRow < 0 || newRow >= rows || newCol < 0 || newCol >= cols) {
					JOptionPane.showMessageDialog(null,
							"You have moved a soldier outside of the battle field!\n"
									+ "You put him at row = " + newRow
									+ ", col = " + newCol);
					System.exit(1);
				}

				if (obstacles[newRow][newCol]) {
					JOptionPane
							.showMessageDialog(
									null,
									"You are moving your soldier into an obstacle at position:\n"
											+ "row = " + newRow + ", col = "
											+ newCol);
					System.exit(1);
				}

				// The target cell must hold no living placement at its recorded position. p still
				// carries its old position here, so it cannot match itself.
				Iterator iter2 = soldiers.iterator();
				while (iter2.hasNext()) {
					Placement q = (Placement) iter2.next();
					if (q.row == newRow && q.col == newCol && q.health > 0) {
						JOptionPane
								.showMessageDialog(
										null,
										"You are moving your soldier into an occupied space\n"
												+ "(there is another person there -- could be a teammate or an enemy.)  This is at position: \n"
												+ "row = " + newRow + ", col = "
												+ newCol);
						System.exit(1);
					}
				}

				// Direction codes follow rowOffsets4: relRow 1 gives 0, relRow -1 gives 2, relCol
				// 1 gives 3, and relCol -1 gives 1.
				p.state = 6;
				if (relRow == 1)
					p.direction = 0;
				else if (relRow == -1)
					p.direction = 2;
				else if (relCol == 1)
					p.direction = 3;
				else
					p.direction = 1;

				// The recorded position changes only after every check has passed, so later
				// occupancy checks and attack use the new cell.
				if (p.kind < 0) {
					// sync the recorded position
					p.row = getIntField(p.source, "row");
					p.col = getIntField(p.source, "col");
				} else {
					p.row = ((Soldier) p.source).row;
					p.col = ((Soldier) p.source).col;
				}
			} else if (relRow == 0 && relCol == 0) // didn't move
			{
				// A soldier that attacked and stayed put passes. One that did neither fails if an
				// adjacent cell holds the opposing team or is EMPTY.
				if (attackCount != 0)
					continue;

				// oppFound counts the orthogonal cells isOpposingCell flags. The soldier is
				// excused only when none of the four cells is opposing or EMPTY.
				int row = newRow, col = newCol;
				int oppFound = 0;

				if (isOpposingCell(field.get(row + 1, col)))
					oppFound++;
				if (isOpposingCell(field.get(row - 1, col)))
					oppFound++;
				if (isOpposingCell(field.get(row, col + 1)))
					oppFound++;
				if (isOpposingCell(field.get(row, col - 1)))
					oppFound++;

				if (oppFound > 0
						|| field.get(row + 1, col) == BattleField.EMPTY
						|| field.get(row - 1, col) == BattleField.EMPTY
						|| field.get(row, col + 1) == BattleField.EMPTY
						|| field.get(row, col - 1) == BattleField.EMPTY)
					fail(
							"One of your soldiers didn't move or attack during a turn even though it was possible to do one of these actions!",
							null);

				continue; // no changes
			} else
				// moved too far
				fail(
						"Your soldier has moved too far!  In one turn he should only move up, down, left, or\n"
								+ "right by one position.\n\n"
								+ "His old coordinates were:   row "
								+ p.row
								+ ", col "
								+ p.col
								+ "\n\n"
								+ "His present coordinates are:   row "
								+ newRow + ", col " + newCol, null);
		}

		// Dead placements leave the roster only after the whole team has acted. Until then,
		// cellStatus and the occupancy check skip them by health.
		removeDead();
	}

	/**
	 * Resolves a strike by current on (row, col). It rejects a second attack in the turn, a target
	 * off the grid or on an obstacle, a dead attacker and a cell not orthogonally adjacent. It
	 * then finds the target placement, rolls for a hit and applies damage.
	 */
	final void attack(int row, int col) {
		attackCount++;
		if (attackCount > 1)
			fail(
					"Your soldier is attacking more than once in the same turn!",
					new RuntimeException());

		// check loc
		if (row < 0 || row >= rows || col < 0 || col >= cols)
			fail(
					"Your soldier has attacked a location that is outside of the battle field!\n"
							+ "You are attacking row = " + row + ", col = "
							+ col, new RuntimeException());

		if (obstacles[row][col])
			fail(
					"Your soldier is attacking an obstacle at position:\n"
							+ "row = " + row + ", col = " + col,
					new RuntimeException());

		if (current.health <= 0)
			fail(
					"You're trying to attack with soldier who is dead.  His health = "
							+ current.health, new RuntimeException());

		int relRow, relCol;

		relRow = current.row - row;
		relCol = current.col - col;

		// A target on the attacker's own cell (relRow and relCol both 0) passes this test, but the
		// direction chain below then throws.
		if ((relRow == 0 || relCol == 0) && relRow <= 1 && relCol <= 1
				&& relRow >= -1 && relCol >= -1)
			; // attack is fine
		else
			fail(
					"Your soldier has attacked a position that is too far!\n"
							+ "His coordinates are:   row " + current.row
							+ ", col " + current.col + "\n\n"
							+ "He is attacking:   row " + row + ", col " + col,
					new RuntimeException());

		// make sure stats are legal
		if (current.kind < 0) {
			// A reflective attacker's four stats must sum to exactly 100, and this is checked on
			// every attack.
			Object source = current.source;
			int armor = getIntField(source, "ARMOR");
			int initHealth = getIntField(source, "INITIAL_HEALTH");
			int skill = getIntField(source, "SKILL");
			int strength = getIntField(source, "STRENGTH");
			if (armor + initHealth + skill + strength != 100) {
				JOptionPane.showMessageDialog(null,
						"Illegal soldier detected (Initial attributes don't sum to 100).\n" + "Your values are:\n"
								+ "armor = " + armor + ", initialHealth = "
								+ initHealth + ", skill = " + skill
								+ ", strength = " + strength);
				System.exit(1);
			}
		}

		// Takes the first placement whose recorded position matches, alive or not. Finding none is
		// a failure, and a dead match fails the health check below.
		Iterator iter = soldiers.iterator();
		Placement p;
		while (true) {
			if (!iter.hasNext()) {
				fail(
						"Your soldier has attacked a location with no enemy!",
						new RuntimeException());
				return;
			}
			p = (Placement) iter.next();
			if (p.row == row && p.col == col)
				break;
		}

		// Only a reflective attacker is checked against striking its own team.
		int team2;
		if (current.kind < 0) {
			if (p.kind < 0)
				team2 = getIntField(p.source, "team");
			else
				team2 = ((Soldier) p.source).team;

			if (team2 == getIntField(current.source, "team"))
				fail(
						"Your soldier is attacking someone on his own team!\n"
								+ "This is at position: \n" + "row = " + row
								+ ", col = " + col, new RuntimeException());
		}

		if (p.health <= 0)
			fail(
					"You are attacking a position where there is no living soldier.  This is at"
							+ "position: \n" + " row = " + row + ", col = "
							+ col, null);

		// direction points from attacker to target in rowOffsets4 codes, so relRow 1 means the
		// target is one row up and gives code 0.
		int direction;
		if (relRow == 1)
			direction = 0;
		else if (relRow == -1)
			direction = 2;
		else if (relCol == 1)
			direction = 3;
		else if (relCol == -1)
			direction = 1;
		else
			throw new RuntimeException("Attack coordinates not reasonable.");

		// attack
		Placement attacker = current;
		Placement defender = p;

		boolean win;

		double att, def;

		// Built-in soldiers count as 25 for both skill and armor.
		if (attacker.kind < 0)
			att = getIntField(attacker.source, "SKILL");
		else
			att = 25;

		if (defender.kind < 0)
			def = getIntField(defender.source, "ARMOR");
		else
			def = 25;

		// The hit threshold in percent is 100 × (att / (4 × def) + 0.1), truncated. Example: att
		// 25 and def 25 give 0.25 + 0.1 = 0.35, so draws below 35 hit. att 40 and def 10 give a
		// threshold of 110.
		int rand = Random131.getRandomInteger(100);
		if (rand < (int) (100 * ((att / (4 * def)) + 0.1)))
			win = true;
		else
			win = false;

		if (win) {
			attacker.state = 1;
			attacker.direction = direction;
			// Damage is STRENGTH / 5 + 1 with integer division for a reflective attacker, or 6 for
			// a built-in one. Example: STRENGTH 32 gives 6 + 1 = 7, so a defender at 20 drops to
			// 13. Health may go below zero.
			int newHealth;
			if (attacker.kind < 0)
				newHealth = defender.health
						- ((getIntField(attacker.source, "STRENGTH") / 5) + 1);
			else
				newHealth = defender.health - 6;

			// Before writing, the reflective defender's own row, col and health must still equal
			// the recorded values. A mismatch means those fields were changed other than by this
			// class, and it ends the program.
			if (defender.kind < 0) {
				// verify the defender's recorded position and health
				if (getIntField(defender.source, "row") == defender.row
						&& getIntField(defender.source, "col") == defender.col) {
					if (getIntField(defender.source, "health") != defender.health) {
						JOptionPane
								.showMessageDialog(
										null,
										"The health of a soldier has been modified directly by your soldier class!\n"
												+ "Remember that once the soldier's health is set in the constructor it must never be modified\n"
												+ "directly in any of the code you are writing.\n");
						System.exit(1);
					}
				} else {
					JOptionPane
							.showMessageDialog(null,
									"The position of a soldier is not the expected position.\n\n");
					System.exit(1);
				}

			}

			if (defender.kind < 0)
				setIntField(defender.source, "health", newHealth);
			else
				((Soldier) defender.source).health = newHealth;
 
			// Recorded health is updated together with the object's field, so the next heal and
			// the check above stay in step.
			defender.health = newHealth;

			// The defender gets state 3 and faces back toward the attacker through toDirection,
			// and hit makes it lose its next turn.
			defender.state = 3;
			defender.direction = toDirection(direction);
			defender.hit = true;
		} else {
			// On a miss the attacker gets state 5. The defender gets state 4 unless an earlier hit
			// already set it to 3.
			attacker.state = 5;
			attacker.direction = direction;
			if (defender.state != 3) {
				defender.state = 4;
				defender.direction = toDirection(direction);
			}
		}
	}

	/**
	 * True only when cell equals the team opposite current's. Every other value gives false.
	 */
	private boolean isOpposingCell(int cell) {
		int team;
		if (current.kind < 0)
			team = getIntField(current.source, "team");
		else
			team = ((Soldier) current.source).team;

		if (team == BattleField.RED_TEAM && cell == BattleField.BLUE_TEAM)
			return true;
		else if (team == BattleField.BLUE_TEAM && cell == BattleField.RED_TEAM)
			return true;
		return false;
	}

	private void removeDead() {
		Iterator iter = soldiers.iterator();

		while (iter.hasNext()) {
			Placement p = (Placement) iter.next();
			if (p.health <= 0)
				iter.remove();
		}
	}

	final int getCols() {
		return cols;
	}

	final int getRows() {
		return rows;
	}

	/**
	 * Reads a public int field by name through Class.getField, which also finds inherited public
	 * fields. A missing field ends the program through fail, so the -1 return is never reached.
	 */
	static int getIntField(Object fighter, String field) {
		Class cls = fighter.getClass();

		try {
			return cls.getField(field).getInt(fighter);
		} catch (NoSuchFieldException e) {
			fail("You need to define a public instance variable called "
					+ field + " in your soldier class", e);
			return -1;
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Writes a public int field by name. A missing field ends the program through fail.
	 */
	private static void setIntField(Object fighter, String field, int val) {
		Class cls = fighter.getClass();

		try {
			cls.getField(field).setInt(fighter, val);
		} catch (NoSuchFieldException e) {
			fail("You need to define a public instance variable called "
					+ field + " in your soldier class", e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Bounds are checked before obstacles is indexed. The method returns the team of a living
	 * placement at its recorded position, so a dead one awaiting removeDead leaves its cell EMPTY.
	 */
	final int cellStatus(int row, int col) {
		if (row < 0 || row >= rows || col < 0 || col >= cols)
			return BattleField.OUT_OF_BOUNDS;

		if (obstacles[row][col])
			return BattleField.OBSTACLE;

		Iterator iter = soldiers.iterator();
		while (iter.hasNext()) {
			Placement p = (Placement) iter.next();
			if (p.row == row && p.col == col && p.health > 0) {
				if (p.kind < 0)
					return getIntField(p.source, "team");
				else
					return ((Soldier) p.source).team;
			}
		}

		return BattleField.EMPTY;
	}

	/**
	 * Reverses a direction code: 0 and 2 swap, 3 becomes 1, and 1 or any other value becomes 3.
	 */
	private static int toDirection(int dir) {
		if (dir == 0)
			return 2;
		else if (dir == 2)
			return 0;
		else if (dir == 3)
			return 1;
		else
			return 3;
	}

	/**
	 * Shows the message, prints the stack trace when one is given and exits with status 1, so no
	 * code after a fail call runs.
	 */
	private static void fail(String message, Exception e) {
		JOptionPane.showMessageDialog(null, message);
		if (e != null)
			e.printStackTrace();
		System.exit(1);
	}

}

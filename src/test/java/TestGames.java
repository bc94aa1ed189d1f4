import java.awt.Font;

/**
 * A small hand-made game for the tests: a 32x32 sea map, the Standard unit set (0 infantry,
 * 1 tank, 2 destroyer, 3 transport, 4 fighter, 5 factory), computer players on the given teams
 * sharing one map view, sound and animation off. gameOver only counts its calls.
 */
class TestGames extends Game {
	private static final long serialVersionUID = 1L;
	static MainProgram program;
	int gameOvers;

	TestGames(SingleGameOptions options) {
		super(options);
	}

	static TestGames make(int... teams) {
		DisplaySettings.playSound = false;
		DisplaySettings.showAnimation = false;
		if (program == null) {
			InterfaceAssets.loadAssets();
			MainProgram.pixFont = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
			program = new MainProgram();
		}
		SingleGameOptions o = new SingleGameOptions();
		o.updateOptions(teams.length);
		o.teams = teams;
		o.mode = Game.gameMode.PVC;
		TestGames g = new TestGames(o);
		for (int i = 0; i < teams.length; i++)
			g.players[i] = new Player("P" + i, i, teams[i], g, program.battleView, false, "Standard", null, Colors.choices[i], 0);
		g.neutralPlayer = new Player("Neutral", teams.length, 6, g, program.battleView, false, null, null, Colors.white, 0);
		g.activePlayer = g.players[0];
		program.battleView.viewPlayer = g.players[0];
		DataAssets.loadAssets(g.players);
		ImageAssets.loadAssets(g.players, g.neutralPlayer);
		for (Hex[] column : g.myMap.grid)
			for (Hex h : column)
				h.setPixelCenter(35 * (h.x + h.y), 20 * (h.x - h.y));
		return g;
	}

	@Override
	public void gameOver(Player victor) {
		gameOver = true;
		gameOvers++;
	}

	Hex land(int x, int y) {
		myMap.grid[x][y].elev = Hex.elevation.LAND;
		return myMap.grid[x][y];
	}

	City city(int x, int y, Player owner) {
		Hex h = land(x, y);
		h.city = new City(h, "City" + x + "," + y);
		h.city.changeFaction(owner, false);
		return h.city;
	}

	CustomUnit unit(Player owner, int type, Hex h) {
		CustomUnit u = new CustomUnit(type, owner, h, false);
		owner.unitList.add(u);
		h.unitList.add(u);
		u.addMoves();
		return u;
	}
}

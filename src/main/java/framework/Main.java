package framework;

/**
 * Starts the game: opens the battle window with two built-in teams. Run it from the project root,
 * where the images folder is.
 */
public class Main {
  /**
   * Command-line arguments are ignored; both teams come from Battle.typeNames.
   */
  public static void main(String[] args) {
      // The Controller's constructor never returns: it runs the battle loop.
      new Controller(Battle.typeNames[0], Battle.typeNames[1], 20, 30, 10, 20);
  }
}

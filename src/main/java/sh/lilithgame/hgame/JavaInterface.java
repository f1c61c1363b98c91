package sh.lilithgame.hgame;

/**
 * This flavour's gateway for the game: IJavaInterface finds it by name. It keeps every answer of
 * the base.
 */
public class JavaInterface extends IJavaInterface {
}

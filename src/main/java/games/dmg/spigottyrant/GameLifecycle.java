package games.dmg.spigottyrant;

/** A fresh install waits until the rest of the plug-in starts a game. */
public enum GameLifecycle {
    WAITING,
    RUNNING
}

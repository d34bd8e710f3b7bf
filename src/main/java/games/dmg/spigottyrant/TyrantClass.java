package games.dmg.spigottyrant;

/** The classes belong to the rest of the plug-in. */
public enum TyrantClass {
    NONE
}

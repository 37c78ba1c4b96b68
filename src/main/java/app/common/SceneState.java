package app.common;

/**
 * A scene's settings for one kind of user (new or old).
 */
public class SceneState {
    /** 1 turns the scene on. */
    public int switchValue = 1;
}

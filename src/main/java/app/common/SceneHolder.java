/*
 * Carries a built scene and an int for how it is shown; nothing here checks either field.
 */
package app.common;

/**
 * What a scene factory made: the scene, when it is on, and how it is shown.
 */
public class SceneHolder {
    public SceneBase scene;
    public int showType;
}

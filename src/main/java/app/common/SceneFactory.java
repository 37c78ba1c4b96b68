/*
 * Lets scene-building code ask a factory whether it handles a type, then have that factory build
 * the holder for a configuration.
 */
package app.common;

public interface SceneFactory {
    SceneHolder createScene(boolean enabled, SceneConfigBase configBase);

    boolean isSupportedType(int type);
}

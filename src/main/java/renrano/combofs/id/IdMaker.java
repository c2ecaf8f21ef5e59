/*
 * Single-method strategy that yields the next Long id for a saved file.
 */
package renrano.combofs.id;

/**
 * ID生成策略
 */
public interface IdMaker {

    Long makeId();
}

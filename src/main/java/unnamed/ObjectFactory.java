/*
 * Declares a factory that builds a Definition from an id and flags.
 */
package unnamed;

/**
 * 对象创建接口
 */
public interface ObjectFactory {
    public Definition create(int id, Flags flags);
}

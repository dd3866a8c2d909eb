package unnamed;

/**
 * 下标接口
 *
 */
public interface Indexed {

	/**
	 * 返回下标
	 *
	 */
	int getIndex();

}

package unnamed;

public interface Sized {
	int getMaxScroll();

	int getScroll();
}

package unnamed;

public interface Sized {
	int getWidth();

	int getHeight();
}

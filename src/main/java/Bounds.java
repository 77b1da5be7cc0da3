/**
 * Holder for four int edge coordinates with no behaviour of its own.
 */
public class Bounds
{
	public int left;
	public int bottom;
	public int right;
	public int top;

	public Bounds()
	{
	}
}

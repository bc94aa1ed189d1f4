/*
 * Orders CustomUnit objects by their moves field, fewest moves first.
 */
import java.util.Comparator;

public class MovesComparator implements Comparator<CustomUnit> {
	public int compare(CustomUnit o1, CustomUnit o2){
		return new Integer(o1.moves).compareTo(o2.moves);
	}

}

// Stand-in for the PLM platform: a relationship type by name.
package matrix.db;

public class RelationshipType {

	private final String name;

	public RelationshipType(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}

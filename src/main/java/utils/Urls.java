/*
 * A plain holder for three strings, for operations, crops and residue; each stays null until set,
 * and the setters do no checks.
 */
package utils;

public class Urls {
	private String operations;
	private String crops;
	private String residue;

	public String getOperations() {
		return operations;
	}

	public void setOperations(String operations) {
		this.operations = operations;
	}

	public String getCrops() {
		return crops;
	}

	public void setCrops(String crops) {
		this.crops = crops;
	}

	public String getResidue() {
		return residue;
	}

	public void setResidue(String residue) {
		this.residue = residue;
	}
	
	
}

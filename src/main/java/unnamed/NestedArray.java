/*
 * Builds a tree of Object arrays with one level per dimension, where each inner slot holds a child
 * NestedArray and only depth-1 nodes hold values. set follows one index per level down to a leaf
 * and stores the value there.
 */
package unnamed;

/**
 * 嵌套数组
 * 多维数组
 */
public final class NestedArray {
	
	private byte depth = 0;
	private Object[] slots;
	
	public NestedArray(int[] dimensions) {
		allocate(dimensions);
	}
	
	private final void allocate(int[] dims){
		this.depth = (byte)dims.length;
		int cur = dims[0];
		if (this.depth > 1) {
			int[] subDims = new int[this.depth - 1];
			// For dims {2,3} this makes 2 children, each built from {3} with 3 value slots.
			System.arraycopy(dims, 1, subDims, 0, this.depth - 1);
			this.slots = new Object[cur];
			for (int i = 0; i < slots.length; i++) {
				slots[i] = new NestedArray(subDims);
			}
		} else {
			this.slots = new Object[cur];
		}
	}
	
	public final void set(int[] indices, Object value) {
		NestedArray node = this;
	    for (int i = 0; i < indices.length; i++) {
	      // Once a depth-1 node is reached, every further index writes into that same leaf.
	      if (node.depth == 1) {
	        node.slots[indices[i]] = value;
	      } else {
	        node = (NestedArray)node.slots[indices[i]];
	      }
	    }
	}
	
	public final String toString() {
		return new StringBuffer().append("Array[").append(slots.length).append("]").toString();
	}
}

/*
 * Keeps an ordered array of layers that are drawn in turn under one shared offset. addLayer
 * appends, removeLayer closes the gap, and draw also drops any layer that reports isDone while it
 * walks the list. layerCount, not the array length, marks how many slots are live.
 */
package unnamed;

public final class LayerManager {
    public int layerCount;
    public boolean visible = true;
    private Layer[] layers;
    private int offsetX;
    private int offsetY;

    public LayerManager() {
        this.layers = new Layer[5];
    }

    public final void addLayer(Layer layer) {
        // Capacity starts at 5 and then grows by one slot per add, copying the array each time.
        if (this.layerCount == this.layers.length) {
            Layer[] newLayers = new Layer[this.layerCount + 1];
            System.arraycopy(this.layers, 0, newLayers, 0, this.layerCount);
            this.layers = newLayers;
        }

        this.layers[this.layerCount] = layer;

        this.layerCount++;
    }

    public final Layer getLayer(int index) {
        // Only the upper bound is checked; a negative index fails in the array access instead.
        if (index >= this.layerCount) {
            throw new IndexOutOfBoundsException(
                    "unable to get layer at [" + index + "] of LayerManager with a size of [" + this.layerCount + "] layers.");
        }

        return this.layers[index];
    }

    public final void clear() {
        this.layers = null;
        this.layers = new Layer[5];
        this.layerCount = 0;
    }

    public final void removeLayer(Layer obj) {
        boolean found = false;
        Layer[] layers = this.layers;

        // After the match, each later slot takes its right neighbour: removing B from [A,B,C]
        // leaves [A,C] with a count of 2. Only the first occurrence of obj is removed.
        for (int i = 0; i < this.layerCount; i++) {
            Layer layer = layers[i];

            if (found) {
                layers[i] = layers[(i + 1)];
            } else if (layer == obj) {
                found = true;
                this.layerCount -= 1;

                if (i != this.layerCount) {
                    layers[i] = layers[(i + 1)];
                }
            }
        }

        if (found) {
            // The old last slot still repeats its neighbour after the shift, so it is cleared.
            layers[this.layerCount] = null;
        }
    }

    public final void draw(TranslatedCanvas canvas) {
        if (!this.visible) {
            return;
        }
        if (this.layerCount <= 0) {
            return;
        }
        // The offset applies to every layer and is undone after the loop, leaving the canvas
        // translation as it was.
        canvas.translate(this.offsetX, this.offsetY);

        Layer[] layers = this.layers;

        for (int i = 0; i < this.layerCount; i++) {
            Layer layer = layers[i];

            if (layer != null) {
                if (layer.isDone()) {
                    removeLayer(layer);

                    if (this.layerCount == 0) {
                        break;
                    }

                    // removeLayer shifted the next layer into slot i, so i is stepped back to draw
                    // that layer instead of skipping it.
                    i--;
                } else {
                    layer.draw(canvas);
                }
            }
        }

        canvas.translate(-this.offsetX, -this.offsetY);
    }

    public final void setOffset(int dx, int dy) {
        this.offsetX = dx;
        this.offsetY = dy;
    }
}

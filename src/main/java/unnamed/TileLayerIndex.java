/*
 * Index block for a rectangular grid of cells over lat and lon index ranges, read from a bit
 * stream. findOffset maps an encoder's x and y to the byte offset of a 4-byte grid entry when the
 * point lies inside the bounds and its type lies inside the matching layer's range.
 */
package unnamed;

public final class TileLayerIndex {
    public int offset;
    public int startLat;
    public int endLat;
    public int startLon;
    public int endLon;
    public int layerCount;
    public int[][] layers;

    public TileLayerIndex() {
        // -1 and a null layer table mark an index not yet read.
        this.offset = -1;
        this.layerCount = 0;
        this.layers = (int[][])null;
    }

    /**
     * Stream order: five readInt values for offset and bounds, a readUnsignedShort count, then for
     * each layer an unsigned short id and two readInt values.
     */
    public final void readFrom(BitStream stream) {
        this.offset = (int)stream.readInt();
        this.startLat = (int)stream.readInt();
        this.endLat = (int)stream.readInt();
        this.startLon = (int)stream.readInt();
        this.endLon = (int)stream.readInt();
        this.layerCount = stream.readUnsignedShort();
        this.layers = new int[this.layerCount][3];
        
        for (int i = 0; i < this.layerCount; i++) {
            char layerId = stream.readUnsignedShort();
            int layerOffset = (int)stream.readInt();
            int layerSize = (int)stream.readInt();
            this.layers[i][0] = layerId;
            this.layers[i][1] = layerOffset;
            this.layers[i][2] = layerSize;
        }
    }

    public final int findOffset(PackedEncoder encoder) {
        // Inclusive bounds, with xValue checked against the lat range and yValue against the lon
        // range.
        if (encoder.xValue >= this.startLat && encoder.xValue <= this.endLat && encoder.yValue >= this.startLon && encoder.yValue <= this.endLon) {
            int[] layer = this.findLayer(encoder);
            if (layer == null) {
                return -1;
            }
            // Columns 1 and 2 of the layer row serve as inclusive bounds on encoder.type.
            if (encoder.type >= layer[1] && encoder.type <= layer[2]) {
                int rowWidth = this.endLon - this.startLon + 1;
                // Row-major with 4 bytes per entry. With startLat 10, startLon 5, endLon 8,
                // rowWidth is 4; x 12 and y 7 give (4*2+2)*4 = 40, so the result is offset+40.
                int entryOffset = (rowWidth * (encoder.xValue - this.startLat) + (encoder.yValue - this.startLon)) * 4;
                return this.offset + entryOffset;
            }
            return -1;
        }
        return -1;
    }

    /**
     * Returns the first layer whose id equals encoder.mode, or null.
     */
    public final int[] findLayer(PackedEncoder encoder) {
        int mode = encoder.mode;
        for (int i = 0; i < this.layers.length; i++) {
            int[] entry = this.layers[i];
            if (entry[0] == mode) {
                return entry;
            }
        }
        return null;
    }

    public final String toString() {
        return new String(new StringBuffer().append("m_offset: ").append(this.offset).append(" m_startLatIdx ").append(this.startLat).append(" m_endLatIdx ").append(this.endLat).append(" m_startLonIdx ").append(this.startLon).append(" m_endLonIdx ").append(this.endLon).append(" nbr layers ").append(this.layerCount).toString());
    }
}

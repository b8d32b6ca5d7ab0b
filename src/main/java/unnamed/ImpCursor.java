/*
 * Walks a BitStream of segments whose first value is the segment count. Each segment then gives a
 * position and a length code. The position is set as header.mode and looked up in the table. The
 * array that comes back supplies the first step in its second entry and the last step in its final
 * entry, and nextStep moves through that range.
 */
package unnamed;

public final class ImpCursor {
    public BitStream stream;
    public ResourceLoader table;
    public PackedEncoder header;
    public int[] steps;
    public int index;
    public int position;
    public int total;
    public int segmentIndex;
    public int lengthCode;
    public boolean valid;
    public boolean toggle;

    public ImpCursor(BitStream stream, PackedEncoder header, ResourceLoader table) {
        this.stream = stream;
        total = this.stream.readValue();
        segmentIndex = 0;
        this.header = header;
        steps = null;
        this.table = table;
        // valid is false when the stream holds no segments or when the first lookup fails.
        valid = nextSegment();
    }

    public final boolean nextSegment() {
        if (segmentIndex < total) {
            position = stream.readValue();
            lengthCode = stream.readCode();
            header.mode = position;
            steps = table.findMatches(header);
            // A failed lookup ends the walk, and later segments are not read.
            if (steps == null) {
                System.out.println("Bad Imp");
                return false;
            }
            index = steps[1];
            toggle = false;
            return true;
        } else {
            return false;
        }
    }

    // Each index is visited twice before advancing.
    public final boolean nextStep() {
        toggle = !toggle;
        if (toggle) {
            return true;
        }
        index++;
        if (index > steps[steps.length - 1]) {
            segmentIndex++;
            return nextSegment();
        } else {
            return true;
        }
    }
}

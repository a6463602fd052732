/*
 * Holds a working state that starts at zero: a 32-slot int buffer with a position and count, plus
 * three four-element int arrays.
 */
package app.auth;

import buffers.IntArrayHolder;

public final class CodecState {
   public final IntArrayHolder buffer;
   public int count;
   public int position;
   public final int[] history = new int[4];
   public final int[] scratch = new int[4];
   public final int[] table = new int[4];

   /**
    * After construction, position and count are 0, all 32 buffer slots are 0 and all 12 slots of
    * the three small arrays are 0.
    */
   public CodecState() {
      IntArrayHolder holder = new IntArrayHolder();
      holder.array = new int[32];
      this.buffer = holder;
      this.position = 0;
      int[] values = this.history;
      values[3] = 0;
      values[2] = 0;
      values[1] = 0;
      values[0] = 0;
      int index = 0;

      // The loop is bounded by the buffer's own length, which is 32 here.
      for(int length = this.buffer.array.length; index < length; ++index) {
         this.buffer.array[index] = 0;
      }

      values = this.scratch;
      values[3] = 0;
      values[2] = 0;
      values[1] = 0;
      values[0] = 0;
      this.count = 0;
      values = this.table;
      values[3] = 0;
      values[2] = 0;
      values[1] = 0;
      values[0] = 0;
   }
}

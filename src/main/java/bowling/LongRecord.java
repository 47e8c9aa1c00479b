/*
 * Same six public fields as FloatRecord, but as longs starting at zero.
 */
package bowling;

final class LongRecord
{
	public long	x	= 0L,
		y	= 0L,
		z	= 0L,
		angle	= 0L,
		axisX	= 0L,
		axisY	= 0L;
		
	LongRecord( LaneScene outer ) {}
}

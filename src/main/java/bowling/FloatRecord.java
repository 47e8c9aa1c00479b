/*
 * Six public float fields, all zero at start; the constructor keeps nothing.
 */
package bowling;

final class FloatRecord
{
	public float	x	= 0F,
		y	= 0F,
		z	= 0F,
		angle	= 0F,
		axisX	= 0F,
		axisY	= 0F;
		
	FloatRecord( LaneScene outer ) {}
}

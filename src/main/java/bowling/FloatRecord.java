package bowling;

final class FloatRecord
{
	public float	first	= 0F,
		second	= 0F,
		third	= 0F,
		fourth	= 0F,
		fifth	= 0F,
		sixth	= 0F;
		
	FloatRecord( LaneScene outer ) {}
}

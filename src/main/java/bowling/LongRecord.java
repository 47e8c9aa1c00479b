package bowling;

final class LongRecord
{
	public long	first	= 0L,
		second	= 0L,
		third	= 0L,
		fourth	= 0L,
		fifth	= 0L,
		sixth	= 0L;
		
	LongRecord( LaneScene outer ) {}
}

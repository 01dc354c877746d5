package cn.syveza.winnerc;

/**
 * 优惠详情: shows the offer text that Hot_DetailsActivity passes as extra "nr".
 */
public class OfferDetailsActivity extends BrandActivity {

	public OfferDetailsActivity() {
		super(R.layout.activity_yhxq, R.id.yhxq_xq, "nr", R.id.youhui_back_panel);
	}
}

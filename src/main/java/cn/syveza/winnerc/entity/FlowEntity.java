package cn.syveza.winnerc.entity;

/**
 * A phone-fee or data record (month header, time, amount, remark), or a data package
 * (flowtwo, the MB value) offered for receiving.
 */
public class FlowEntity {
	private String month;
	private String time;
	private String flow;
	private String remark;
	private int flowtwo;
	private boolean selected;

	public String getMonth() {
		return month;
	}
	public void setMonth(String month) {
		this.month = month;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getFlow() {
		return flow;
	}
	public void setFlow(String flow) {
		this.flow = flow;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public int getFlowtwo() {
		return flowtwo;
	}
	public void setFlowtwo(int flowtwo) {
		this.flowtwo = flowtwo;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}

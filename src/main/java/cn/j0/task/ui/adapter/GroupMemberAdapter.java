/*
 * Lists group members under two section headings, one for admins and one for ordinary members,
 * with counts set through setItemTitleCount. A single selected row, held in longClickPosition,
 * shows an animated delete button. A long press on a non-creator row selects it, and a plain click
 * clears the selection. In at-member mode a click instead hands the member's nick name back to
 * SelectClassMemberActivity. Confirming a delete calls GroupApi.quitMember with classId, which
 * must be set through setClassId first, then removes the member locally on status 200.
 */
package cn.j0.task.ui.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.j0.task.R;
import cn.j0.task.api.FastJsonCallback;
import cn.j0.task.api.GroupApi;
import cn.j0.task.dao.bean.Member;
import cn.j0.task.dao.bean.User;
import cn.j0.task.session.Session;
import cn.j0.task.ui.BaseActivity;
import cn.j0.task.ui.activity.group.SelectClassMemberActivity;
import cn.j0.task.ui.widgets.common.CircleImageView;
import cn.j0.task.utils.AppUtil;
import cn.j0.task.utils.CommonUtil;

import com.alibaba.fastjson.JSONObject;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.rey.material.app.SimpleDialog;

import java.util.List;

public class GroupMemberAdapter extends BaseAdapter
{
	/**
	 * Expected to hold admins before ordinary members, because headings are placed by comparing
	 * each row with the one before it.
	 */
	private List<Member> list;
	private LayoutInflater inflater;
	private Activity activity;
	/**
	 * When true, a row click picks a member to return to the calling activity instead of clearing
	 * the delete selection.
	 */
	private boolean isAtMember;

	private String classId;
	// long item
	private int longClickPosition = -1;

	/**
	 * Used only as the numbers in the section titles; they are not derived from the list.
	 */
	private int adminCount;
	private int memberCount;

	public GroupMemberAdapter(Activity activity, List<Member> list, boolean isAtMember)
	{
		this.list = list;
		this.activity = activity;
		this.isAtMember = isAtMember;
		this.inflater = LayoutInflater.from(activity);
	};

	public void reloadData(List<Member> list)
	{
		this.list = list;
		notifyDataSetChanged();
	}

	public void setClassId(String classId)
	{
		this.classId = classId;
	}

	public int getLongClickPosition()
	{
		return longClickPosition;
	}

	/**
	 * Refreshes at once so the delete button is shown or hidden with its animation.
	 */
	public void setLongClickPosition(int longClickPosition)
	{
		this.longClickPosition = longClickPosition;
		notifyDataSetChanged();
	}

	/**
	 * Does not refresh the list; new counts appear only when rows are next bound.
	 */
	public void setItemTitleCount(int adminCount, int memberCount)
	{
		this.adminCount = adminCount;
		this.memberCount = memberCount;
	}

	@Override
	public int getCount()
	{
		return list == null ? 0 : list.size();
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public Object getItem(int position)
	{
		// Unlike getCount, this throws for a position outside the list.
		return list.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.list_group_member_item, null);
			new ViewHolder(convertView);
		}

		final ViewHolder holder = (ViewHolder) convertView.getTag();

		final Member member = list.get(position);
		holder.imgViewHead.setImageUrl(member.getHeader_url());

		holder.txtMemberName.setText(member.getNick_name());
		// Creator and admin rows both take adminCount in their title, and only the label text
		// differs; all other rows take memberCount.
		if (member.getIs_creator() == 1)
		{
			holder.txtAdmin.setVisibility(View.VISIBLE);
			holder.txtAdmin.setText(activity.getString(R.string.group_creater));
			holder.txtTitle.setText(member.getTitle() + "(" + adminCount + ")");
		} else if (member.getIs_creator() != 1 && member.getIs_admin() == 1)
		{
			holder.txtAdmin.setText(activity.getString(R.string.group_admin));
			holder.txtAdmin.setVisibility(View.VISIBLE);
			holder.txtTitle.setText(member.getTitle() + "(" + adminCount + ")");
		} else
		{
			holder.txtAdmin.setVisibility(View.GONE);
			holder.txtTitle.setText(member.getTitle() + "(" + memberCount + ")");
		}
		// 隐藏身份
		if (position == 0)
		{
			holder.txtTitle.setVisibility(View.VISIBLE);
		} else if (position < getCount()
				&& member.getIs_admin() == 0
				&& list.get(position - 1).getIs_admin() == 1)
		{
			// A heading is shown on the first row and on the first non-admin row that follows an
			// admin. Example: admin flags 1,1,0,0 show titles at positions 0 and 2 only.
			holder.txtTitle.setVisibility(View.VISIBLE);
		} else
		{
			holder.txtTitle.setVisibility(View.GONE);
		}

		holder.rlytContent.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				// Creators can never be selected for removal, and a row whose delete button is
				// already showing is not selected again.
				if (member.getIs_creator() == 0
						&& holder.txtDelete.getVisibility() == View.GONE)
				{
					longClickPosition = position;
					GroupMemberAdapter.this.notifyDataSetChanged();
				}

				// Returning true consumes the long press, so the row's click listener does not
				// also run.
				return true;
			}
		});

		holder.rlytContent.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (isAtMember)
				{
					Bundle bundle = new Bundle();
					bundle.putString("name", member.getNick_name());
					((SelectClassMemberActivity) activity).backtoActivity(9, R.anim.zoomout_center, R.anim.zoomout_bottom, bundle);
				} else
				{
					// Clears the selection only if one exists, so plain clicks with nothing
					// selected do not refresh the list.
					if (longClickPosition != -1)
					{
						longClickPosition = -1;
						GroupMemberAdapter.this.notifyDataSetChanged();
					}
				}
			}
		});

		holder.txtDelete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final SimpleDialog dialog = new SimpleDialog(activity);
				dialog.setTitle(activity.getString(R.string.removemembertip));
				dialog.message(activity.getString(R.string.removemembertipdetail));
				dialog.positiveAction(activity.getString(R.string.delete));
				dialog.negativeAction(activity.getString(R.string.cancel));
				dialog.negativeActionClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dialog.dismiss();
					}
				});
				dialog.positiveActionClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dialog.dismiss();
						((BaseActivity) activity).showLoadingDialog();
						User user = Session.getInstance().getCurrentUser();
						// Sends the class, the member being removed and the current user's uuid.
						GroupApi.getInstance().quitMember(classId, member.getUuid(), user.getUuid(), new FastJsonCallback(activity)
						{
							@Override
							public void success(JSONObject response)
							{
								((BaseActivity) activity).closeLoadingDialog();
								int status = response.getInteger("status");
								if (status == 200)
								{
									longClickPosition = -1;
									// Removes by object rather than by position, so rows that
									// moved since the dialog opened do not change which member is
									// removed.
									list.remove(member);
									GroupMemberAdapter.this.notifyDataSetChanged();
								} else
								{
									Toast.makeText(activity, AppUtil.getFormatMessage(status, response.getString("message")), Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void error(Throwable error)
							{
								((BaseActivity) activity).closeLoadingDialog();
								Toast.makeText(activity, AppUtil.getResponseErrorMessage(error), Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
				dialog.show();
			}
		});

		// Shows the button by sliding it up from 50dp below while fading it in over 300ms; the
		// check on GONE keeps a rebind from replaying the animation.
		if (longClickPosition == position
				&& member.getIs_creator() == 0
				&& holder.txtDelete.getVisibility() == View.GONE)
		{
			holder.txtDelete.setVisibility(View.VISIBLE);

			ObjectAnimator move = ObjectAnimator.ofFloat(holder.txtDelete, "translationY", new float[]
			{ CommonUtil.dp2px(activity, 50), 0 });
			ObjectAnimator fadeIn = ObjectAnimator.ofFloat(holder.txtDelete, "alpha", new float[]
			{ 0, 1 });

			AnimatorSet animSet = new AnimatorSet();
			animSet.play(move).with(fadeIn);
			animSet.setDuration(300);
			animSet.start();
		} else if (longClickPosition == -1
				&& member.getIs_creator() == 0
				&& holder.txtDelete.getVisibility() == View.VISIBLE)
		{

			ObjectAnimator move = ObjectAnimator.ofFloat(holder.txtDelete, "translationY", new float[]
			{ 0, CommonUtil.dp2px(activity, 50) });
			ObjectAnimator fadeIn = ObjectAnimator.ofFloat(holder.txtDelete, "alpha", new float[]
			{ 1, 0 });

			AnimatorSet animSet = new AnimatorSet();
			animSet.play(move).with(fadeIn);
			animSet.setDuration(300);
			animSet.start();
			// Visibility becomes GONE only after the slide-out ends, so the button stays visible
			// while it animates away.
			animSet.addListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd(Animator animation)
				{
					super.onAnimationEnd(animation);
					holder.txtDelete.setVisibility(View.GONE);
				}
			});
		} else
		{
			// Every other case sets the button without animation: shown for the selected row, hidden otherwise.
			holder.txtDelete.setVisibility(longClickPosition == position && member.getIs_creator() == 0 ? View.VISIBLE : View.GONE);
		}
		return convertView;
	}

	/**
	 * Like the file adapter's holder, it tags the view with itself so getView can read it back
	 * from recycled rows.
	 */
	class ViewHolder
	{
		TextView txtTitle;
		RelativeLayout rlytContent;
		CircleImageView imgViewHead;
		TextView txtMemberName;
		TextView txtAdmin;
		TextView txtDelete;

		public ViewHolder(View view)
		{
			txtTitle = (TextView) view.findViewById(R.id.txtTitle);
			rlytContent = (RelativeLayout) view.findViewById(R.id.rlytContent);
			imgViewHead = (CircleImageView) view.findViewById(R.id.imgViewHead);
			txtMemberName = (TextView) view.findViewById(R.id.txtMemberName);
			txtAdmin = (TextView) view.findViewById(R.id.txtAdmin);
			txtDelete = (TextView) view.findViewById(R.id.txtDelete);
			view.setTag(this);
		}
	}
}

/*
 * Canvas view that keeps editable items in a stack, paints them bottom to top over a solid color,
 * and offers touches top to bottom so that the item drawn last is asked first. Each added item
 * gets a delete callback, which asks for confirmation in a dialog, and a select callback, which
 * moves the item to the top of the stack. onTouch is not a View override, so the owner must
 * forward events to it.
 */
package pritanor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import interfaces.ITouchCallBack;

import java.util.Stack;

import photofram.es.R;

public class Draw2d extends View {

    private  Stack<BaseDrawable> objectStack=new Stack<BaseDrawable>();

    private Context contex;

    /**
     * ID waiting for delete confirmation, or -1 when none is pending.
     */
    private int idToDel=-1;

    private int baseColor=Color.BLACK;

    public Draw2d(Context context)
	{ 
		super(context); 
                contex=context;
	}

    public void Init(int width, int height)
    {
    }

    public void AddObj(BaseDrawable obj)
    {
        obj.setCloseCallBack(new ITouchCallBack() {
            @Override
            public void onTouch(int ID)
            {
                idToDel=ID;

                // The dialog cannot be dismissed except through a button, so one of the two
                // handlers always runs.
                new AlertDialog.Builder(contex)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(contex.getString(R.string.deleting_txt))
                .setMessage(contex.getString(R.string.q_deleting_txt))
                .setPositiveButton(contex.getString(android.R.string.yes), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Linear search by ID; IDs from BaseDrawable are unique, so at most one
                        // entry is removed.
                        if (idToDel != -1) {
                            for (int i = 0; i < objectStack.size(); i++) {
                                if (objectStack.get(i).getID() == idToDel) {
                                    objectStack.remove(i);
                                    idToDel=-1;
                                    invalidate();
                                    break;
                                }
                            }
                        }
                    }

                })
                .setNegativeButton(contex.getString(android.R.string.no), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        idToDel=-1;
                    }

                })
                .setCancelable(false)
                .show();

            }
        });

        obj.setSelectCallBack(new ITouchCallBack() {
            @Override
            public void onTouch(int ID)
            {
                // Removing at i and pushing to the end leaves indices below i untouched, so the
                // downward scan stays valid; the raised item is drawn last and hit-tested first.
                for(int i=objectStack.size()-1;i>=0;i--)
                {
                    if(objectStack.get(i).getID()==ID) {
                        BaseDrawable dro=objectStack.get(i);
                        DrawableManager.getInstance().setSelectedID(ID);
                        objectStack.remove(i);
                        objectStack.push(dro);
                    }
                }
            }
        });

        // A newly added item starts selected and on top.
        DrawableManager.getInstance().setSelectedID(obj.getID());
        
        objectStack.push(obj);
    }

    public void Clear()
    {
    }

    public void setColor(int color)
    {
        baseColor=color;
    }

	@Override
	protected void onDraw(Canvas c) { 

		super.onDraw(c); 
                // Clears the previous frame with the base color before any items are drawn.
                c.drawColor(baseColor);

                for(BaseDrawable obj: objectStack) {
                    obj.Draw(c);
                }
	}

    public boolean onTouch(MotionEvent event)
    {

        // Stops at the first item that reports itself selected; every event triggers a redraw
        // either way.
        for(int i=objectStack.size()-1;i>=0;i--)
        {
           if(objectStack.get(i).onTouch(event, event.getX(), event.getY(), false)) {
                invalidate();
                return true;
            }
        }

        invalidate();
        return false;
    }


}

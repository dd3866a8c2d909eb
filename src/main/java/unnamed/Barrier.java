package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Barrier extends ItemInfo
{
    public static ItemList registry = new ItemList();
    public byte type;
    public int level2;
    public int iconId;
    public ActionAnimator icon;
    public boolean active;

    static
    {
        for (int i = 0; i < 6; i++)
        {
            ensureRegistered((byte) i);
        }
    }

    public Barrier(byte type)
    {
        this.level2 = 1;
        this.active = false;
        this.type = type;
        setType(type);
    }

    public Barrier()
    {
        this.level2 = 1;
        this.active = false;
    }

    public final void setType(byte type)
    {
        this.gemIds = new short[1];

        switch (type)
        {
            case 0:
                this.gemIds[0] = 59;
                this.iconId = 59;
                break;
            case 1:
                this.gemIds[0] = 62;
                this.iconId = 60;
                break;
            case 2:
                this.gemIds[0] = 65;
                this.iconId = 61;
                break;
            case 3:
                this.gemIds[0] = 68;
                this.iconId = 62;
                break;
            case 4:
                this.gemIds[0] = 71;
                this.iconId = 63;
                break;
            case 5:
                this.gemIds[0] = 74;
                this.iconId = 64;
        }

        this.icon = GameManager.modeConfig.getSprite(iconId);
    }

    public final void levelUp()
    {
        if ((this.level2 < 3) && (this.level2 > 0))
        {
            this.level2 += 1;
            this.gemIds[0] += 1;
            this.activate();
        }
        else
        {
            GameManager.showMessage(Input.gameManager.topScreen(), "已经为最大等级");
        }
    }

    public static final void register(Barrier skill)
    {
        registry.add(skill);
    }

    public static final Barrier getByIndex(int index)
    {
        return (Barrier) registry.get(index);
    }

    public final void activate()
    {
        Barrier skill = null;

        if (!this.active)
        {
            this.active = true;
        }

        for (int i = 0; i < registry.size; i++)
        {
            skill = (Barrier) registry.get(i);

            if ((skill.equals(this)) || (!skill.active))
            {
                continue;
            }
            skill.active = false;
        }

        if (this.active)
        {
            refreshSlots();
        }
    }

    public final void refreshSlots()
    {
        Character[] players = GameManager.stateManager.getHeroes();

        for (int i = 0; i < players.length; i++)
        {
            int slotIndex = players[i].slots.length - 1;

            players[i].slots[slotIndex].onReplace(copy2());
        }
    }

    public final Barrier copy2()
    {
        Barrier copy = new Barrier();

        copy.gemIds = new short[1];
        copy.icon = this.icon;
        copy.gemIds[0] = this.gemIds[0];
        copy.type = this.type;
        copy.level2 = this.level2;

        return copy;
    }

    public static final void saveAll(DataOutputStream out)
    {
        for (int i = 0; i < registry.size; i++)
        {
            Barrier skill = (Barrier) registry.get(i);

            skill.save(out);
        }
    }

    public static final void loadAll(DataInputStream in)
    {
        for (int i = 0; i < registry.size; i++)
        {
            Barrier skill = (Barrier) registry.get(i);

            skill.load(in);
        }
    }

    public final void save(DataOutputStream out)
    {
        try
        {
            out.writeInt(this.level2);
            out.writeShort(this.gemIds[0]);
            out.writeBoolean(this.active);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public final void load(DataInputStream in)
    {
        try
        {
            this.level2 = in.readInt();
            this.gemIds[0] = in.readShort();
            this.active = in.readBoolean();

            if (this.active)
            {
                activate();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public static final void ensureRegistered(byte type)
    {
        if (isRegistered(type))
        {
            return;
        }
        Barrier skill = new Barrier(type);

        register(skill);
    }

    public static final boolean isRegistered(byte type)
    {
        for (int i = 0; i < registry.size; i++)
        {
            if (type == ((Barrier) registry.get(i)).type)
            {
                return true;
            }
        }
        return false;
    }

    public static final int count()
    {
        return registry.size;
    }

}

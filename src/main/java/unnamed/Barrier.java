/*
 * Keeps one shared registry of barrier entries, one for each type from 0 to 5, built in the static
 * block. setType() maps each type to a passive skill id and an icon sprite. activate() marks this
 * entry active, clears active on every other registered entry, and gives the last slot of each
 * hero a fresh copy. levelUp() raises the level and the skill id together, by one each, up to
 * level 3. saveAll() and loadAll() walk the registry in the same order, so the saved stream
 * depends on registration order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Barrier extends ItemInfo
{
    public static ItemList registry = new ItemList();
    public byte type;
    public int upgradeLevel;
    public int iconId;
    public ActionAnimator icon;
    public boolean active;

    /**
     * Runs on first use of the class, so the registry holds types 0 to 5 in that order. The
     * constructor reads GameManager.modeConfig, so that must already be set here.
     */
    static
    {
        for (int i = 0; i < 6; i++)
        {
            ensureRegistered((byte) i);
        }
    }

    public Barrier(byte type)
    {
        this.upgradeLevel = 1;
        this.active = false;
        this.type = type;
        setType(type);
    }

    public Barrier()
    {
        this.upgradeLevel = 1;
        this.active = false;
    }

    /**
     * Skill ids for the six types are three apart (59, 62, ... 74), which leaves room for
     * levelUp() to add one per level. An unknown type keeps skill id 0.
     */
    public final void setType(byte type)
    {
        this.passiveSkillIds = new short[1];

        switch (type)
        {
            case 0:
                this.passiveSkillIds[0] = 59;
                this.iconId = 59;
                break;
            case 1:
                this.passiveSkillIds[0] = 62;
                this.iconId = 60;
                break;
            case 2:
                this.passiveSkillIds[0] = 65;
                this.iconId = 61;
                break;
            case 3:
                this.passiveSkillIds[0] = 68;
                this.iconId = 62;
                break;
            case 4:
                this.passiveSkillIds[0] = 71;
                this.iconId = 63;
                break;
            case 5:
                this.passiveSkillIds[0] = 74;
                this.iconId = 64;
        }

        this.icon = GameManager.modeConfig.getSprite(iconId);
    }

    public final void levelUp()
    {
        // Only levels 1 and 2 can rise. For example, type 0 at level 2 becomes level 3 with skill
        // 61. Each upgrade also activates this barrier.
        if ((this.upgradeLevel < 3) && (this.upgradeLevel > 0))
        {
            this.upgradeLevel += 1;
            this.passiveSkillIds[0] += 1;
            this.activate();
        }
        else
        {
            GameManager.showMessage(Input.gameManager.topScreen(), "已经为最大等级");
        }
    }

    public static final void register(Barrier barrier)
    {
        registry.add(barrier);
    }

    public static final Barrier getByIndex(int index)
    {
        return (Barrier) registry.get(index);
    }

    public final void activate()
    {
        Barrier barrier = null;

        if (!this.active)
        {
            this.active = true;
        }

        // Clears every other active entry, so this one is left as the only active barrier.
        for (int i = 0; i < registry.size; i++)
        {
            barrier = (Barrier) registry.get(i);

            if ((barrier.equals(this)) || (!barrier.active))
            {
                continue;
            }
            barrier.active = false;
        }

        if (this.active)
        {
            refreshSlots();
        }
    }

    public final void refreshSlots()
    {
        // The last slot of each hero holds the barrier, and each hero gets its own copy rather
        // than the registry entry.
        Character[] players = GameManager.party.getHeroes();

        for (int i = 0; i < players.length; i++)
        {
            int slotIndex = players[i].slots.length - 1;

            players[i].slots[slotIndex].onReplace(copyBarrier());
        }
    }

    /**
     * Copies only type, level, skill id and the icon reference. The copy's active flag stays false
     * and its iconId stays 0.
     */
    public final Barrier copyBarrier()
    {
        Barrier copy = new Barrier();

        copy.passiveSkillIds = new short[1];
        copy.icon = this.icon;
        copy.passiveSkillIds[0] = this.passiveSkillIds[0];
        copy.type = this.type;
        copy.upgradeLevel = this.upgradeLevel;

        return copy;
    }

    public static final void saveAll(DataOutputStream out)
    {
        for (int i = 0; i < registry.size; i++)
        {
            Barrier barrier = (Barrier) registry.get(i);

            barrier.save(out);
        }
    }

    /**
     * Reads back records in the registry order that saveAll() used. Each record that loads as
     * active calls activate() again, which reaches into GameManager.party.
     */
    public static final void loadAll(DataInputStream in)
    {
        for (int i = 0; i < registry.size; i++)
        {
            Barrier barrier = (Barrier) registry.get(i);

            barrier.load(in);
        }
    }

    public final void save(DataOutputStream out)
    {
        try
        {
            out.writeInt(this.upgradeLevel);
            out.writeShort(this.passiveSkillIds[0]);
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
            this.upgradeLevel = in.readInt();
            this.passiveSkillIds[0] = in.readShort();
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

    /**
     * Does nothing for a type that is already registered, so calling it twice for one type never
     * adds a duplicate.
     */
    public static final void ensureRegistered(byte type)
    {
        if (isRegistered(type))
        {
            return;
        }
        Barrier barrier = new Barrier(type);

        register(barrier);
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

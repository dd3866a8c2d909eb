/*
 * Represents an item: readFields loads a template record, and copy derives instances that share
 * that template's arrays and tooltip. read and write serialize an instance as its template id,
 * charges for categories 4 and 8, and a sub-item id. checkRequirements gates use by level and by
 * minimum stats stored as packed attributes, shown to the player through messages. initSkills and
 * releaseSkills create and tear down owner-bound skill copies. drawInfo renders a tooltip panel
 * whose vertical steps measureHeight repeats, so a layout change must be made in both.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class ItemInfo
  extends Item
{
  public byte quality;
  public static boolean debugMode = false;
  public short requiredLevel;
  public byte maxStack;
  /**
   * Serialized only for categories 4 and 8. In category 8, zero or fewer charges fails
   * checkRequirements, and drawItem shows the count only when maxStack is positive.
   */
  public byte charges = 1;
  public ItemInfo subItem;
  private static Image gemstoneImage = GameUtil.loadImage("/res/ui/gemstone.png");
  /**
   * Each int packs a type in the top byte, a sign in bit 23 and a magnitude in the low 23 bits.
   */
  public int[] attributes;
  public int extraValue = 0;
  public int price;
  public boolean equipped;
  public String label;
  public byte tradeFlags = 3;
  public int buyPrice = 0;
  public short[] passiveSkillIds;
  public short skillId;
  public short slotFlags;
  /**
   * Uses the same packing as attributes, with each entry giving a minimum stat value.
   */
  private int[] requirements;
  public int locked = 0;
  public Skill skill;
  private Skill[] passiveSkills;
  private boolean scrollable;
  public byte battleFlag; // 1: 只能在地图上使用 (战斗中不能用)
  
  public final boolean checkRequirements(Widget widget, Character character)
  {
    int idx;
    // Level is checked first, so a level shortfall reports through the top screen rather than the
    // given widget.
    if (character.level >= this.requiredLevel)
    {
      if (this.requirements != null)
      {
        if ((this.category == 8) && (this.charges <= 0)) {
          return false;
        }
        idx = 0;
        for (;;)
        {
          if (idx >= this.requirements.length) {
            return true;
          }
          // Requirements are checked in order, and the first stat below its minimum shows that
          // attribute's name on the widget and stops.
          int attrType = getAttrType(this.requirements[idx]);
          
          int required = getAttrValue(this.requirements[idx]);
          if (character.getStatById(attrType) < required)
          {
            GameManager.showMessage(widget, ResourceTable.nameById(attrType) + "不够！");
            
            return false;
          }
          idx++;
        }
      }
      return true;
    }
    GameManager.showMessage(Input.gameManager.topScreen(), "等级不够！");
    
    return false;
  }
  
  // The attribute type is kept in the top byte of a packed attribute.
  public static final int getAttrType(int packed)
  {
    // Example: 0x05000010 gives type 5.
    return (packed & 0xFF000000) >>> 24;
  }
  
  // Bit 23 of a packed attribute is the sign, the low 23 bits are the magnitude.
  public static final int getAttrValue(int packed)
  {
    // Example: 0x01800014 has sign bit 1 and magnitude 20, so it yields -20. The 0x7FFFFF mask
    // keeps the sign bit out of the magnitude.
    int sign = packed >>> 23 & 0x1;
    int value = packed & 0x7FFFFF;
    if (sign == 1) {
      value = -value;
    }
    return value;
  }
  
  public final byte getCost()
  {
    if (this.skill != null) {
      return this.skill.getCost();
    }
    return 0;
  }
  
  public final byte getAmount()
  {
    if (this.skill != null) {
      return this.skill.cooldown;
    }
    return 0;
  }
  
  /**
   * Caches the skill it finds. Without a positive skillId it falls back to a copy of skill 82.
   */
  public final Skill getSkill()
  {
    if (this.skill != null) {
      return this.skill;
    }
    if (this.skillId > 0)
    {
      this.skill = GameManager.findSkillCopy(this.skillId);
      return this.skill;
    }
    this.skill = GameManager.findSkillCopy(82);
    return this.skill;
  }
  
  public final void initSkills(Character owner)
  {
    int idx;
    // The active skill copy takes the item's name and tooltip. Each passive copy gets the owner
    // and is resolved immediately. Every id must resolve to a skill.
    if (this.skillId > 0)
    {
      this.skill = GameManager.findSkillCopy(this.skillId);
      this.skill.name = this.name;
      this.skill.owner = owner;
      this.skill.tooltip = this.tooltip;
    }
    if (this.passiveSkillIds != null)
    {
      this.passiveSkills = new Skill[this.passiveSkillIds.length];
      idx = 0;
      for (;;)
      {
        if (idx >= this.passiveSkills.length) {
          return;
        }
        this.passiveSkills[idx] = GameManager.findSkillCopy(this.passiveSkillIds[idx]);
        this.passiveSkills[idx].owner = owner;
        this.passiveSkills[idx].resolve();
        idx++;
      }
    }
  }
  
  public final void releaseSkills()
  {
    this.skill = null;
    // Removes passive effects before dropping each reference. Nulled slots are skipped on a later
    // call.
    if (this.passiveSkills != null)
    {
      int idx = 0;
      for (;;)
      {
        if (idx >= this.passiveSkills.length) {
          return;
        }
        if (this.passiveSkills[idx] != null)
        {
          this.passiveSkills[idx].removeEffects();
          this.passiveSkills[idx] = null;
        }
        idx++;
      }
    }
  }
  
  public final ItemInfo copy()
  {
    // Arrays and the tooltip are shared by reference with the template. charges restarts at 1, and
    // subItem, skill and locked are not copied.
    ItemInfo item = new ItemInfo();
    super.copyTo(item);
    item.maxStack = this.maxStack;
    item.attributes = this.attributes;
    item.passiveSkillIds = this.passiveSkillIds;
    item.skillId = this.skillId;
    item.tradeFlags = this.tradeFlags;
    item.requiredLevel = this.requiredLevel;
    item.slotFlags = this.slotFlags;
    item.tooltip = this.tooltip;
    item.requirements = this.requirements;
    item.buyPrice = this.buyPrice;
    item.quality = this.quality;
    item.battleFlag = this.battleFlag;
    return item;
  }
  
  public final void drawItem(TranslatedCanvas canvas, int x, int y, int size)
  {
    // A positive lock draws a locked slot in place of the icon and count.
    if (this.locked > 0)
    {
      super.drawSlot(canvas, x, y, size, true);
      return;
    }
    super.drawItem(canvas, x, y, size);
    if ((this.maxStack > 0) && (this.charges > 0)) {
      PanelDraw.drawDigits(canvas, num3Image, this.charges, 11, x + 18, y + 18, 40, 0);
    }
  }
  
  public static final ItemInfo read(DataInputStream in)
    throws IOException
  {
    // The record format is a template id, a charges byte for categories 4 and 8, then a sub-item
    // id. A sub id that finds no template leaves subItem null. Field order must match write.
    ItemInfo item = Inventory.findItem(in.readShort()).copy();
    if ((item.category == 4) || (item.category == 8)) {
      item.charges = in.readByte();
    }
    ItemInfo subTemplate = Inventory.findItem(in.readShort());
    ItemInfo subItem;
    if (subTemplate == null) {
      subItem = subTemplate;
    } else {
      subItem = subTemplate.copy();
    }
    item.subItem = subItem;
    return item;
  }
  
  public static final void write(ItemInfo item, DataOutputStream out)
    throws IOException
  {
    out.writeShort(item.id);
    if ((item.category == 4) || (item.category == 8)) {
      out.writeByte(item.charges);
    }
    if (item.subItem != null) {
      out.writeShort(item.subItem.id);
    } else {
      // -1 marks the absence of a sub-item.
      out.writeShort(-1);
    }
  }
  
  /**
   * Fields are read in fixed file order, so the data layout and this sequence must change
   * together. A count of zero or less leaves that array unset.
   */
  public final void readFields(DataInputStream in)
    throws IOException
  {
    this.id = in.readShort();
    this.name = in.readUTF();
    this.iconIndex = in.readShort();
    this.buyPrice = in.readInt();
    this.requiredLevel = in.readShort();
    
    byte count;
    if ((count = in.readByte()) > 0)
    {
      this.attributes = new int[count];
      for (int i = 0; i < this.attributes.length; i++) {
        this.attributes[i] = in.readInt();
      }
    }
    this.skillId = in.readShort();
    if ((count = in.readByte()) > 0)
    {
      this.passiveSkillIds = new short[count];
      for (int i = 0; i < this.passiveSkillIds.length; i++) {
        this.passiveSkillIds[i] = in.readShort();
      }
    }
    if ((count = in.readByte()) > 0)
    {
      this.requirements = new int[count];
      for (int i = 0; i < this.requirements.length; i++) {
        this.requirements[i] = in.readInt();
      }
    }
    this.maxStack = in.readByte();
    this.category = in.readByte();
    this.slotFlags = in.readShort();
    this.tradeFlags = in.readByte();
    this.tooltip = new RichText(in.readUTF());
    
    this.quality = in.readByte();
    this.battleFlag = in.readByte();
  }
  
  public final boolean isReady(Widget widget)
  {
    if (this.skill != null) {
      return this.skill.isReady(widget);
    }
    return true;
  }
  
  public final int drawInfo(TranslatedCanvas canvas, int x, int y, int width, int height)
  {
    int offsetY = 0;
    int clipX = canvas.getClipX();
    int clipY = canvas.getClipY();
    int clipWidth = canvas.getClipWidth();
    int clipHeight = canvas.getClipHeight();
    // In sprite mode an item with a skill delegates to the skill's panel and skips all item rows.
    if ((GameData.spriteMode) && (this.skill != null))
    {
      this.skill.drawInfo(canvas, x, y, width, height);
      return 0;
    }
    if (this.scrollable) {
      canvas.setClipRect(x, y, width, height - GameUtil.defaultFont.getHeight());
    }
    canvas.drawStringWithOutline(this.name, x + width / 2 - GameUtil.defaultFont.stringWidth(this.name) / 2, y + offsetY - this.scrollY + 3, 0, 16777215, true, 0);
    
    offsetY += GameUtil.defaultFont.getHeight() + 3;
    // Equipment (category 2) gets a row showing the required level followed by two glyphs.
    if (this.category == 2)
    {
      PanelDraw.drawNumber(canvas, GameData.loadImageAlt("shuzi4"), this.requiredLevel, x + 2 + width / 4, y + offsetY - this.scrollY, 0, 0);
      


      Dialog.fontSprite.setFrame(43);
      Dialog.fontSprite.setPosition(x + 17 + width / 4, y + offsetY - this.scrollY);
      Dialog.fontSprite.draw(canvas);
      // Single-bit slot flags choose the second glyph by group. Any other value leaves frame 43
      // set, so that glyph is drawn again at the second position.
      switch (this.slotFlags)
      {
      case 2: 
      case 4: 
      case 8: 
        Dialog.fontSprite.setFrame(45);
        break;
      





      case 16: 
      case 32: 
      case 64: 
      case 128: 
      case 256: 
      case 512: 
      case 1024: 
      case 2048: 
      case 4096: 
        Dialog.fontSprite.setFrame(52);
        break;
      case 8192: 
      case 16384: 
        Dialog.fontSprite.setFrame(44);
        break;
      }
      Dialog.fontSprite.setPosition(x + 35 + width / 4, y + offsetY - this.scrollY);
      Dialog.fontSprite.draw(canvas);
      offsetY += 13;
    }
    if (this.attributes != null) {
      for (int idx = 0; idx < this.attributes.length; idx++)
      {
        // Attributes without an icon take a full text line each, colored by sign. Iconed ones lay
        // out two per 13-px row.
        int value = getAttrValue(this.attributes[idx]);
        int icon = getAttrIconIndex(getAttrType(this.attributes[idx])); if (icon == -1) {
          canvas.drawStringOutlined(ResourceTable.nameById(getAttrType(this.attributes[idx])) + ":" + value, x, 
            y + offsetY - this.scrollY, 0, value >= 0 ? 65280 : 16711680);
          offsetY += GameUtil.defaultFont.getHeight();
        }
        else
        {
          Dialog.fontSprite.setFrame(icon);
          // Example: index 0 is drawn at x+2, index 1 at x+64, and index 2 wraps back to x+2 on
          // the next row.
          Dialog.fontSprite.setPosition(x + 2 + idx % 2 * 62, y + offsetY - this.scrollY);
          
          Dialog.fontSprite.draw(canvas);
          
          PanelDraw.drawNumber(canvas, GameData.loadImageAlt("shuzi4"), value, x + 2 + idx % 2 * 62 + 25, y + offsetY - this.scrollY, 0, 1);
          
          // A row ends after an odd index or the last attribute, so three iconed attributes use
          // two rows (26 px).
          if ((idx % 2 == 1) || (idx == this.attributes.length - 1)) {
            offsetY += 13;
          }
        }
      }
    }
    if (this.subItem != null)
    {
      canvas.drawImage(gemstoneImage, x + 30, y + offsetY - this.scrollY + 1, 0);
      this.subItem.drawAttributes(canvas, x + 45, y + offsetY - this.scrollY);
      
      offsetY += 13;
    }
    if (this.scrollable) {
      canvas.setClipRect(clipX, clipY, clipWidth, clipHeight);
    }
    canvas.getClipX();
    canvas.getClipY();
    canvas.getClipWidth();
    canvas.getClipHeight();
    // Clips the tooltip to a single line just below the content.
    canvas.setClipRect(x, y + offsetY, width, GameUtil.defaultFont.getHeight() + 5);
    
    canvas.setColor(this.tooltip.colorAt(10));
    
    canvas.drawString(this.tooltip.text, x - this.textScroll + width / 2, 
      y + offsetY, 0);
    canvas.setClipRect(clipX, clipY, clipWidth, clipHeight);
    // Wide text scrolls left one pixel per draw. Once its right end passes x, it restarts at
    // x+width (textScroll -width/2). Text that fits is pinned to start at x.
    if (GameUtil.defaultFont.stringWidth(this.tooltip.text) >= width)
    {
      this.textScroll += 1;
      if (x - this.textScroll + width / 2 + GameUtil.defaultFont.stringWidth(this.tooltip.text) <= x) {
        this.textScroll = (-width / 2);
      }
    }
    else
    {
      this.textScroll = (width / 2);
    }
    if ((this.tooltip != null) && (!this.tooltip.text.equals(""))) {
      offsetY += GameUtil.defaultFont.getHeight();
    }
    if (this.scrollable)
    {
      // When the scrolled content has moved entirely above the top edge, scrollY restarts so the
      // content re-enters from y+height.
      if (y + offsetY - this.scrollY < y) {
        this.scrollY = (-height);
      }
    }
    else if (y + offsetY > GameData.screenHeight) {}
    // The return value is always 0, so callers size the panel with measureHeight.
    return 0;
  }
  
  public final void resetScroll()
  {
    this.textScroll = 0;
  }
  
  /**
   * Adds the same vertical steps as drawInfo without drawing. Example: an item outside category 2
   * with three iconed attributes, a sub-item and a tooltip measures fontHeight+3+26+13+fontHeight.
   */
  public final int measureHeight(int x, int y, int width, int height)
  {
    int offsetY = 0;
    if ((!GameData.spriteMode) || (this.skill == null))
    {
      offsetY += GameUtil.defaultFont.getHeight() + 3;
      if (this.category == 2) {
        offsetY += 13;
      }
      if (this.attributes != null) {
        for (int idx = 0; idx < this.attributes.length; idx++)
        {
          int value = getAttrValue(this.attributes[idx]);
          int icon = getAttrIconIndex(getAttrType(this.attributes[idx]));
          if (icon != -1)
          {
            if ((idx % 2 == 1) || (idx == this.attributes.length - 1)) {
              offsetY += 13;
            }
          }
          else
          {
            ResourceTable.nameById(getAttrType(this.attributes[idx]));
            
            offsetY += GameUtil.defaultFont.getHeight();
          }
        }
      }
      if (this.subItem != null) {
        offsetY += 13;
      }
    }
    if ((this.tooltip != null) && (!this.tooltip.text.equals(""))) {
      offsetY += GameUtil.defaultFont.getHeight();
    }
    return offsetY;
  }
  
  public final int getHeight()
  {
    return measureHeight(0, 0, 0, 0);
  }
  
  /**
   * Stacks every attribute vertically, using 13 px per iconed entry and one font line per text
   * entry. drawInfo uses it for the sub-item row.
   */
  public final void drawAttributes(TranslatedCanvas canvas, int x, int y)
  {
    int offsetY = 0;
    if (this.attributes != null) {
      for (int idx = 0; idx < this.attributes.length; idx++)
      {
        int value = getAttrValue(this.attributes[idx]);
        int icon = getAttrIconIndex(getAttrType(this.attributes[idx])); if (icon == -1) {
          canvas.drawStringOutlined(ResourceTable.nameById(getAttrType(this.attributes[idx])) + ":" + value, x, 
            y + offsetY, 0, value >= 0 ? 65280 : 16711680);
          offsetY += GameUtil.defaultFont.getHeight();
        }
        else
        {
          Dialog.fontSprite.setFrame(icon);
          Dialog.fontSprite.setPosition(x - 2, y + offsetY);
          
          Dialog.fontSprite.draw(canvas);
          
          PanelDraw.drawNumber(canvas, GameData.loadImageAlt("shuzi4"), value, x + 20, y + offsetY, 0, 1);
          
          offsetY += 13;
        }
      }
    }
  }
  
  /**
   * Maps twelve attribute types to fontSprite frames 22..33. Every other type gives -1, which
   * makes callers draw the attribute name as text.
   */
  public static final int getAttrIconIndex(int attrType)
  {
    int icon = -1;
    switch (attrType)
    {
    case 1: 
      icon = 22;
      break;
    case 2: 
      icon = 23;
      break;
    case 8: 
      icon = 24;
      break;
    case 9: 
      icon = 25;
      break;
    case 10: 
      icon = 26;
      break;
    case 11: 
      icon = 27;
      break;
    case 13: 
      icon = 28;
      break;
    case 17: 
      icon = 29;
      break;
    case 19: 
      icon = 30;
      break;
    case 20: 
      icon = 31;
      break;
    case 21: 
      icon = 32;
      break;
    case 22: 
      icon = 33;
      break;
    }
    return icon;
  }
}

/*
 * Stores twenty-two tarot card records as string constants, cardN for N from 1 to 22, running from
 * The Fool to The World. Each record is text, not an object. It is a brace-wrapped block of key:
 * 'value' pairs giving the Chinese and English names, the upright and reversed meanings, what
 * suits and does not suit each position, a lucky color, number and food for each position, and an
 * image address. No methods read or build the records here, so callers must parse the text
 * themselves. Nothing is mutable, so reading the constants in any order or from any thread gives
 * the same text.
 */
package util;

/**
 * Fields declared in an interface are implicitly public, static and final, so each card text is a
 * shared constant and can't be reassigned. A class can read them as Cards.card1, or as card1 if it
 * implements this interface. Each one is built only from string literals joined with +, which
 * makes it a compile-time constant expression. Classes that read these constants take the value
 * when they are compiled, so after the text here changes, those classes must be recompiled too.
 * The fields are separate names rather than an array, so turning a number into a card needs a
 * mapping written elsewhere.
 */
public interface Cards {

     /**
      * Every record uses the same fifteen keys in the same order, from ch_name through img_url.
      * The keys are unquoted and the values use single quotes, so a strict JSON parser rejects the
      * text: JSON needs double-quoted names and strings. A lenient JavaScript-style reader, or a
      * hand-written one, is needed instead. The upright lucky number is always one less than the
      * field's suffix, for example card1 holds '0'. Lucky numbers are quoted and arrive as text,
      * not as ints.
      */
     String card1 =  "  {\n" +
            "    ch_name: '愚人',\n" +
            "    en_name: 'The Fool',\n" +
            "    meaning_upright:\n" +
            "      '愚人是塔罗牌中的开始,代表无拘无束、自由和探索未知的纯真。它不受约束,充满好奇,渴望体验新事物。当这张牌出现时,它通常意味着有一个新的机会或冒险在等待你。这是释放担忧、拥抱新的体验和接受新的机会的时候。愚人鼓励你相信自己的直觉,放下你的恐惧,勇敢地踏出那第一步。',\n" +
            "    suitable_upright:\n" +
            "      '开始一个新项目,去一个你从未去过的地方,尝试一种新的兴趣或爱好,放下你的顾虑,跟随你的心去做那些你真正热爱的事情。',\n" +
            "    unsuitable_upright:\n" +
            "      '过分沉浸在已知的舒适区,拒绝新的机会,被旧的恐惧或习惯所束缚。',\n" +
            "    meaning_reversed:\n" +
            "      '当愚人牌逆位出现,它可能意味着你可能正处于一个错误的决策或过于冒进的行动中。也可能你过于天真,容易受骗。它警告你要注意那些过于冲动或不考虑后果的决策,而这可能会导致未来的麻烦或遗憾。',\n" +
            "    suitable_reversed:\n" +
            "      '重新评估你的选择,花些时间思考而不是冲动行事,询问他人的意见或建议,确保你的决策是基于充分的信息和深思熟虑。',\n" +
            "    unsuitable_reversed:\n" +
            "      '盲目跟随他人,忽视潜在的警告信号,做出没有充分思考的决策。',\n" +
            "    lucky_color_upright: '天蓝色',\n" +
            "    lucky_number_upright: '0',\n" +
            "    lucky_food_upright: '蓝莓',\n" +
            "    lucky_color_reversed: '灰色',\n" +
            "    lucky_number_reversed: '22',\n" +
            "    lucky_food_reversed: '胡萝卜',\n" +
            "    img_url: 'https://static.tarot.example/image/common/tarot/20230817/1692105970555031552愚人.png'\n" +
            "  }";


    /**
     * Here lucky_number_reversed is '-1', so any code that turns lucky numbers into integers must
     * accept a leading minus sign. Where the key and its value sit also varies. In this record
     * unsuitable_upright keeps its value on the same line, but card1 moves the same key's value to
     * the next line. A reader must therefore skip both spaces and newlines after the colon.
     */
    String card2 =  "  {\n" +
            "    ch_name: '魔术师',\n" +
            "    en_name: 'The Magician',\n" +
            "    meaning_upright:\n" +
            "      '魔术师代表创造力、意志力和实现潜能的能力。他站在天地之间,掌握着四个元素:火、水、空气和土地,象征他对物质世界的掌控。这张牌出现意味着你现在拥有实现梦想、开始新项目的所有资源和能量。魔术师鼓励你利用自己的能力,相信自己有实现目标的能力。',\n" +
            "    suitable_upright:\n" +
            "      '启动新的创意项目,学习新技能,积极追求自己的梦想,利用手头的资源。',\n" +
            "    unsuitable_upright: '拖延,怀疑自己的能力,忽略身边的资源。',\n" +
            "    meaning_reversed:\n" +
            "      '魔术师逆位可能意味着你可能误用自己的能力,或者不相信自己有实现目标的力量。这也可能表示正在经历的机会并不如看起来那么好,或者某人可能正在欺骗你。这张牌提醒你要有批判性地思考,不要被外表所迷惑。',\n" +
            "    suitable_reversed:\n" +
            "      '再次检查细节,避免冲动的决策,寻求他人的意见,避免过度自信或自大。',\n" +
            "    unsuitable_reversed:\n" +
            "      '盲目地信任他人,忽略潜在的红旗,过分依赖外部资源而不是自己的能力。',\n" +
            "    lucky_color_upright: '鲜红色',\n" +
            "    lucky_number_upright: '1',\n" +
            "    lucky_food_upright: '核桃',\n" +
            "    lucky_color_reversed: '暗红色',\n" +
            "    lucky_number_reversed: '-1',\n" +
            "    lucky_food_reversed: '辣椒',\n" +
            "    img_url: 'https://static.tarot.example/image/common/tarot/20230817/1692106006928035840魔术师.png'\n" +
            "  }";


    /**
     * The text starts directly with the brace, while card1 and card2 start with two spaces.
     * Leading whitespace differs from record to record, so trim before any check on the first
     * character. The image file name after its numeric prefix is not the ch_name string, so image
     * paths cannot be rebuilt from ch_name. Read img_url instead.
     */
    String card3 = "{\n" +
            "    ch_name: '女教皇',\n" +
            "    en_name: 'The High Priestess',\n" +
            "    meaning_upright:\n" +
            "      '女教皇代表直觉、无意识的知识和女性的智慧。她坐在两根柱子之间,象征着双重性质和平衡。这张牌出现提示你,要依靠你的直觉和内在的智慧,而不仅仅是逻辑或外在的知识。她鼓励你深入到你的内心,去寻找答案和启示。',\n" +
            "    suitable_upright:\n" +
            "      '冥想,探索梦境,听从内心的声音,放慢脚步并关注自己的情感和直觉。',\n" +
            "    unsuitable_upright:\n" +
            "      '忽视直觉,完全依赖逻辑,忽视梦境或内在的感觉。',\n" +
            "    meaning_reversed:\n" +
            "      '女祭司逆位可能暗示着你可能正在忽视或压抑你的直觉,或者你可能过于关注外部世界而忽视了你的内在。这也可能表示一个秘密即将被揭露或你可能在某些事情上缺乏清晰性。',\n" +
            "    suitable_reversed:\n" +
            "      '花时间独自呆着,重新评估情况,避免冲动,寻求真相背后的含义。',\n" +
            "    unsuitable_reversed:\n" +
            "      '忽视内在的警告,做出草率的决定,完全依赖他人的意见。',\n" +
            "    lucky_color_upright: '银色',\n" +
            "    lucky_number_upright: '2',\n" +
            "    lucky_food_upright: '石榴',\n" +
            "    lucky_color_reversed: '灰色',\n" +
            "    lucky_number_reversed: '11',\n" +
            "    lucky_food_reversed: '紫菜',\n" +
            "    img_url: 'https://static.tarot.example/image/common/tarot/20230817/1692105943426273280女祭司.png'\n" +
            "  }";


    /**
     * All three reversed lucky values here, color, number '11' and food, are the same as card3's.
     * Lucky values are not unique between cards, so none of them can act as a lookup key back to a
     * card. The upright number '3' still follows the suffix-minus-one rule.
     */
    String card4 = "{\n" +
            "    ch_name: '女皇',\n" +
            "    en_name: 'The Empress',\n" +
            "    meaning_upright:\n" +
            "      '女皇代表生育、丰收和感性。她是大自然的象征,代表生命的创造和滋养。这张牌出现时,它鼓励你拥抱你的感性,去珍惜和滋养你的创意。女皇带来的是生命中的丰饶和和谐,她提醒你去欣赏身边的美好,享受物质和精神上的奖励。',\n" +
            "    suitable_upright:\n" +
            "      '与大自然建立连接,尝试创意活动,照顾他人,享受家庭和亲密关系的温暖。',\n" +
            "    unsuitable_upright:\n" +
            "      '忽视自己的情感需求,完全沉浸在工作中,忽视身边的美好。',\n" +
            "    meaning_reversed:\n" +
            "      '女皇逆位可能暗示依赖性过强,过于母性或过度保护。这也可能意味着创意受阻或与他人的关系出现问题。逆位的女皇提醒你重新评估你的情感需求和创意表达,确保它们都得到了正确的关注。',\n" +
            "    suitable_reversed:\n" +
            "      '独立思考,放手让他人独立,寻找新的创意来源,确保与他人的界限清晰。',\n" +
            "    unsuitable_reversed:\n" +
            "      '过度干预他人的生活,忽视自己的情感需求,固守已有的想法。',\n" +
            "    lucky_color_upright: '鲜绿色',\n" +
            "    lucky_number_upright: '3',\n" +
            "    lucky_food_upright: '蜂蜜',\n" +
            "    lucky_color_reversed: '灰色',\n" +
            "    lucky_number_reversed: '11',\n" +
            "    lucky_food_reversed: '紫菜',\n" +
            "    img_url: 'https://static.tarot.example/image/common/tarot/20230817/1692105942750990336女皇.png'\n" +
            "  }";


    /**
     * The reversed meaning contains curly double quotation marks. They are not ASCII quote
     * characters, so they don't end the single-quoted value. If any text added to a value held an
     * ASCII apostrophe, a quote-aware reader would end the value there and misread the rest of the
     * record.
     */
    String card5 = "{\n" +
            "    ch_name: '皇帝',\n" +
            "    en_name: 'The Emperor',\n" +
            "    meaning_upright:\n" +
            "      '皇帝代表权威、稳固和父权。他坐在宝座上,象征着控制和命令。这张牌代表结构、秩序和纪律,强调了领导和管理的重要性。当这张牌出现时,它可能暗示你需要采取更为果断的行动,或者需要有人为你指明方向。皇帝鼓励你明确自己的目标,并用计划和策略去实现它们。',\n" +
            "    suitable_upright:\n" +
            "      '制定计划,明确目标,承担责任,进行有组织的活动,表现出领导才能。',\n" +
            "    unsuitable_upright:\n" +
            "      '回避责任,行事冲动,无目的地漫游,不听取他人的建议。',\n" +
            "    meaning_reversed:\n" +
            "      '皇帝逆位可能指的是过度的控制、权威或严格性。这可能是自我施加的,或是来自外部的压迫。这张牌警告你不要成为权力的奴隶,也不要让自己受到过度控制。逆位的皇帝提醒你,有时“放手”是更好的策略。',\n" +
            "    suitable_reversed:\n" +
            "      '重新评估权力结构,考虑更为灵活的方法,给予他人更多的自由,避免过度控制。',\n" +
            "    unsuitable_reversed:\n" +
            "      '强制他人按你的方式行事,忽视他人的感受,坚持自己的立场而不愿意妥协。',\n" +
            "    lucky_color_upright: '红色',\n" +
            "    lucky_number_upright: '4',\n" +
            "    lucky_food_upright: '羊肉',\n" +
            "    lucky_color_reversed: '深红色',\n" +
            "    lucky_number_reversed: '13',\n" +
            "    lucky_food_reversed: '番茄',\n" +
            "    img_url: 'https://static.tarot.example/image/common/tarot/20230817/1692106002263969792皇帝.png'\n" +
            "  }";


    /**
     * The record opens with a single leading space, a third variant after none and two. Upright
     * number '5' matches suffix 6 minus 1, and the reversed number is '14'. The gap between the
     * reversed and upright numbers is 9 here, but that gap does not hold for every card.
     */
    String card6 = " {\n" +
            "    ch_name: '教皇',\n" +
            "    en_name: 'The Hierophant',\n" +
            "    meaning_upright:\n" +
            "      '教皇象征传统、教育和宗教信仰。他代表了公认的价值观和道德准则,以及人们对高级精神追求的尊重。当这张牌出现时,它可能提示你要尊重传统和既定的规则,或是寻求更高层次的指导和教育。神师鼓励你与更大的集体或精神团体建立联系,以更深入地理解自己的信仰和价值。',\n" +
            "    suitable_upright:\n" +
            "      '学习新知识,参与宗教或精神活动,尊重传统,向长辈或导师寻求指导。',\n" +
            "    unsuitable_upright: '违背社会规范,轻视传统,拒绝学习或寻求帮助。',\n" +
            "    meaning_reversed:\n" +
            "      '教皇逆位可能表示对传统的反叛、挑战既定的信仰或是感到被限制。这张牌暗示你可能在某些方面觉得被束缚,需要突破传统来找到自己的道路。逆位的神师鼓励你思考自己真正的信仰和价值,并勇于挑战不再为你服务的传统。',\n" +
            "    suitable_reversed:\n" +
            "      '独立思考,挑战既有的信念,寻找新的灵感,打破旧的模式。',\n" +
            "    unsuitable_reversed: '盲目遵循,忽略自己的感觉,害怕改变。',\n" +
            "    lucky_color_upright: '青色',\n" +
            "    lucky_number_upright: '5',\n" +
            "    lucky_food_upright: '红酒',\n" +
            "    lucky_color_reversed: '浅青色',\n" +
            "    lucky_number_reversed: '14',\n" +
            "    lucky_food_reversed: '酸奶',\n" +
            "    img_url: 'https://static.tarot.example/image/common/tarot/20230817/1692105971549081600教皇.png'\n" +
            "  }";


    /**
     * The long values contain ASCII commas inside the quoted text as well as between pairs.
     * Splitting the record on commas would break each meaning into fragments. Only commas outside
     * single quotes separate one pair from the next.
     */
    String card7 = "  {\n" +
            "    ch_name: '恋人',\n" +
            "    en_name: 'The Lovers',\n" +
            "    meaning_upright:\n" +
            "      '恋人代表选择、关系和连接。这张牌强调的是合作与和谐,通常关联着浪漫关系、合作伙伴或亲密的朋友。出现恋人牌时,可能表示你面临一个重要选择,需要平衡内心与外部的需求。它也可能提示你,与他人的紧密联系为你带来了深层的启示和成长机会。',\n" +
            "    suitable_upright:\n" +
            "      '与他人建立连接,深化关系,表达情感,做出有意义的选择。',\n" +
            "    unsuitable_upright: '回避决策,疏远他人,忽视自己的感受。',\n" +
            "    meaning_reversed:\n" +
            "      '恋人逆位可能暗示一个关系中的失衡、选择的困境或遭遇两难的局面。这可能表示你正处于一个不健康的关系中,或面临一个你不确定如何决策的问题。逆位的恋人提醒你重新评估你的关系和选择,确保它们真正反映了你的内心需求和价值观。',\n" +
            "    suitable_reversed:\n" +
            "      '反思个人选择,重新评估关系,谋求第三方的意见,考虑长期的影响。',\n" +
            "    unsuitable_reversed: '盲目做出决策,忽视红旗警告,逃避问题。',\n" +
            "    lucky_color_upright: '玫瑰金',\n" +
            "    lucky_number_upright: '6',\n" +
            "    lucky_food_upright: '巧克力',\n" +
            "    lucky_color_reversed: '淡粉色',\n" +
            "    lucky_number_reversed: '15',\n" +
            "    lucky_food_reversed: '柠檬',\n" +
            "    img_url: 'https://static.tarot.example/image/common/tarot/20230817/1692105969732947968恋人.png'\n" +
            "  }";


    /**
     * Each record ends with a newline, two spaces and a closing brace, with no trailing comma. To
     * build a list by joining several constants, separators and outer brackets must be added
     * between and around them. The upright number '7' follows the suffix rule, and the reversed
     * number is '16'.
     */
    String card8 = " {\n" +
            "    ch_name: '战车',\n" +
            "    en_name: 'The Chariot',\n" +
            "    meaning_upright:\n" +
            "      '战车象征决心、胜利与自我掌控。当战车牌出现时,它代表了通过坚定的意志、明确的目标和充分的准备,你能够征服前方的障碍。这张牌鼓励你集中精力,挑战自己的界限,并继续前行。正如战车手控制着前方的马匹,你也需要调和自己内心的冲动与理智,使它们朝着同一个方向努力。',\n" +
            "    suitable_upright:\n" +
            "      '设定并开始新的目标,积极面对挑战,信任自己的直觉,与团队合作取得胜利,掌控复杂的情境。',\n" +
            "    unsuitable_upright: '回避困难,过分拖延,避免责任,轻易放弃。',\n" +
            "    meaning_reversed:\n" +
            "      '战车逆位可能暗示着控制失衡或方向感丧失。你可能会发现自己被拉扯到不同的方向,或者难以决定下一步怎么走。此时,你需要停下来,思考自己真正的目标和欲望,并重新找回驾驭生活的勇气。逆位的战车提醒你,胜利不仅仅是外在的,更多的是内在对自我的驾驭和理解。',\n" +
            "    suitable_reversed:\n" +
            "      '深度反思,重新设定目标,寻找生活的平衡,寻求外界帮助。',\n" +
            "    unsuitable_reversed:\n" +
            "      '盲目行动,忽视内心的声音,冒进决策,独断独行。',\n" +
            "    lucky_color_upright: '金色',\n" +
            "    lucky_number_upright: '7',\n" +
            "    lucky_food_upright: '红肉',\n" +
            "    lucky_color_reversed: '灰色',\n" +
            "    lucky_number_reversed: '16',\n" +
            "    lucky_food_reversed: '黑米',\n" +
            "    img_url: 'https://static.tarot.example/image/common/tarot/20230817/1692105971087708160战车.png'\n" +
            "  }";


    /**
     * The English name is 'Strength', with no leading article. en_name values don't all start with
     * 'The'. Card11, card12, card14, card15 and card21 also lack it, so code that strips or
     * expects that prefix will mismatch. The reversed food repeats card5's reversed food.
     */
    String card9 = "{\n" +
            "    ch_name: '力量',\n" +
            "    en_name: 'Strength',\n" +
            "    meaning_upright:\n" +
            "      '力量代表勇气、自控和坚韧不拔的精神。它不仅仅是对外部挑战的抵抗力,更是内在的韧性和决心。这张牌鼓励你用爱和同情而非力量来解决问题。它提示你,真正的力量往往来源于内心,而非外部。当这张牌出现时,它可能意味着你正面临挑战,但你具备克服它的内在力量。',\n" +
            "    suitable_upright:\n" +
            "      '面对挑战,培养耐心,展现同情与理解,依靠内心的力量,处理冲突。',\n" +
            "    unsuitable_upright: '使用武力,冲动行事,轻视他人,放任自流。',\n" +
            "    meaning_reversed:\n" +
            "      '力量逆位可能表示你正感到力不从心,或者是被自己的情感或欲望所控制。这可能意味着你正在经历内部的斗争,或是对自己的能力感到怀疑。逆位的力量提醒你,不要过分批判自己,也不要放弃面对挑战。',\n" +
            "    suitable_reversed: '自我反思,找寻内在平衡,请求帮助,放慢脚步。',\n" +
            "    unsuitable_reversed: '强行压抑情感,忽视内在的声音,逃避现实。',\n" +
            "    lucky_color_upright: '橙色',\n" +
            "    lucky_number_upright: '8',\n" +
            "    lucky_food_upright: '菠菜',\n" +
            "    lucky_color_reversed: '暗橙色',\n" +
            "    lucky_number_reversed: '17',\n" +
            "    lucky_food_reversed: '番茄',\n" +
            "    img_url: 'https://static.tarot.example/image/common/tarot/20230817/1692105920009474048力量.png'\n" +
            "  }";


    /**
     * Like every record, this one holds non-ASCII text in its values and img_url. The build must
     * read this source in the encoding it was saved in, or the constants compile to garbled
     * characters. The non-ASCII path characters must also be percent-encoded before the address is
     * used as a URL.
     */
    String card10 = " {\n" +
            "    ch_name: '隐士',\n" +
            "    en_name: 'The Hermit',\n" +
            "    meaning_upright:\n" +
            "      '隐士牌通常代表内省、独处和反思。它鼓励你花时间独自一人,探索内心深处的智慧。此时,不是追求外界的声音,而是聆听自己的内心。这张牌可能暗示,你正处于一个需要独自思考和找到答案的阶段。',\n" +
            "    suitable_upright:\n" +
            "      '冥想、独自度过,读书或写日记。这是一个适合静下心来,远离喧嚣,找到自己内心真正想要的日子。',\n" +
            "    unsuitable_upright:\n" +
            "      '参加大型社交活动、做重大决策而不先深思熟虑。',\n" +
            "    meaning_reversed:\n" +
            "      '隔离、过度的内省或孤独感。你可能因为沉迷于自己的思考而忽视了外界,或是感觉与他人隔离。逆位的隐士也可能意味着你过于依赖他人的建议,而没有足够听从自己的直觉。',\n" +
            "    suitable_reversed:\n" +
            "      '与亲密的朋友或家人分享你的担忧,寻求平衡的观点。尝试开放自己,参与社交活动,融入群体。',\n" +
            "    unsuitable_reversed: '过度隐退或完全忽视他人的意见。',\n" +
            "    lucky_color_upright: '深绿色',\n" +
            "    lucky_number_upright: '9',\n" +
            "    lucky_food_upright: '绿茶',\n" +
            "    lucky_color_reversed: '深灰色',\n" +
            "    lucky_number_reversed: '18',\n" +
            "    lucky_food_reversed: '核桃',\n" +
            "    img_url: 'https://static.tarot.example/image/common/tarot/20230817/1692106005095124992隐士.png'\n" +
            "  }";


    /**
     * The reversed lucky number can't be derived from the upright one. Here it is 19 - 10 = 9
     * apart, but card16 gives 30 - 15 = 15 and card4 gives 11 - 3 = 8. Each record's reversed
     * number must be read as stored. Upright '10' matches suffix 11 minus 1.
     */
    String card11 = " {\n" +
            "    ch_name: '命运之轮',\n" +
            "    en_name: 'Wheel of Fortune',\n" +
            "    meaning_upright:\n" +
            "      '命运之轮象征命运的起伏、机遇和转变。这张牌出现时,表示你正处于命运的交汇点,可能面临一个重大的转变或机遇。命运之轮提醒你,生活是充满变化的,接受并适应这些变化,能够更好地掌握自己的命运。它也代表无常和不可预测,鼓励你把握眼前的机会。',\n" +
            "    suitable_upright:\n" +
            "      '抓住机遇,做出决策,放手一搏,接受变革,适应新环境。',\n" +
            "    unsuitable_upright: '过于坚持,回避变化,害怕未知,过分规划。',\n" +
            "    meaning_reversed:\n" +
            "      '命运之轮逆位可能表示一段时间的不稳定和不确定。这可能意味着你正面临一些意外的挑战或转折。尽管如此,逆位的命运之轮也提醒你,所有的困难都是暂时的,接受并学习从中,能够为你带来深刻的人生经验和教训。',\n" +
            "    suitable_reversed: '准备意外,保持灵活,求助于他人,学习新知识。',\n" +
            "    unsuitable_reversed: '固步自封,逃避问题,盲目乐观,过度依赖运气。',\n" +
            "    lucky_color_upright: '多彩',\n" +
            "    lucky_number_upright: '10',\n" +
            "    lucky_food_upright: '甜甜圈',\n" +
            "    lucky_color_reversed: '暗棕色',\n" +
            "    lucky_number_reversed: '19',\n" +
            "    lucky_food_reversed: '苹果',\n" +
            "    img_url: 'https://static.tarot.example/image/common/tarot/20230817/1692105920756060160命运之轮.png'\n" +
            "  }";


    /**
     * The English name is the single word 'Justice', another record without the article. The
     * upright lucky color is the same text as card1's upright color, which is another reason
     * colors can't identify a card. The numbers are upright '11' and reversed '20'.
     */
    String card12 = "{\n" +
            "    ch_name: '正义',\n" +
            "    en_name: 'Justice',\n" +
            "    meaning_upright:\n" +
            "      '正义代表公正、真理和清晰的判断。当这张牌出现时,它可能意味着你正在寻找真理或正义,或者需要在一个重要的决策中权衡利弊。正义鼓励你做出公正的判断,考虑所有的事实,不偏袒任何一方。这也可能表示一个法律或正式的决策即将到来。',\n" +
            "    suitable_upright:\n" +
            "      '解决争议,探求真理,评估决策,维权,与他人公正交往。',\n" +
            "    unsuitable_upright: '偏见决策,掩盖事实,延误正义,盲目跟随。',\n" +
            "    meaning_reversed:\n" +
            "      '正义逆位可能表示你正在经历一个不公正的状况,或者你的判断受到了某些事物的影响。这也可能意味着你回避责任或不愿面对事实。逆位的正义提醒你,对于正在发生的事情,重要的是面对真相,做出正确的决策,而不是避免或逃避。',\n" +
            "    suitable_reversed: '重新评估,面对事实,寻求建议,负起责任。',\n" +
            "    unsuitable_reversed: '掩饰真相,逃避责任,对他人不公,忽略细节。',\n" +
            "    lucky_color_upright: '天蓝色',\n" +
            "    lucky_number_upright: '11',\n" +
            "    lucky_food_upright: '杏仁',\n" +
            "    lucky_color_reversed: '灰色',\n" +
            "    lucky_number_reversed: '20',\n" +
            "    lucky_food_reversed: '黑米',\n" +
            "    img_url: 'https://static.tarot.example/image/common/tarot/20230817/1692105999940325376正义.png'\n" +
            "  }";


    /**
     * The image file name again differs from ch_name; it has an extra leading character that
     * ch_name lacks. This is the second record, after card3, where the two disagree, which
     * confirms that img_url must be read rather than rebuilt. The numbers are upright '12' and
     * reversed '21'.
     */
    String card13 = "{\n" +
            "    ch_name: '吊人',\n" +
            "    en_name: 'The Hanged Man',\n" +
            "    meaning_upright:\n" +
            "      '吊人牌代表自我牺牲、顿悟和释放。这并不是一种外部的动作,而是内部的转变,可能涉及到放弃旧的信仰或习惯,从而获得新的觉醒或洞察。',\n" +
            "    suitable_upright:\n" +
            "      '反思、冥想、重新评估自己的位置和目标。也许是放弃某种习惯,或为了更大的好处暂时牺牲自己的需求。',\n" +
            "    unsuitable_upright: '盲目冒险、过于执着或忽略内心的声音。',\n" +
            "    meaning_reversed:\n" +
            "      '停滞、抵抗改变或不必要的牺牲。你可能在无谓的事情上浪费时间,或者害怕采取必要的行动。',\n" +
            "    suitable_reversed: '寻求外部建议、避免过度牺牲或重新设置优先级。',\n" +
            "    unsuitable_reversed: '忽视现实、固守已有观念。',\n" +
            "    lucky_color_upright: '淡蓝色',\n" +
            "    lucky_number_upright: '12',\n" +
            "    lucky_food_upright: '蜂蜜',\n" +
            "    lucky_color_reversed: '灰色',\n" +
            "    lucky_number_reversed: '21',\n" +
            "    lucky_food_reversed: '芝麻',\n" +
            "    img_url: 'https://static.tarot.example/image/common/tarot/20230817/1692105919367745536倒吊人.png'\n" +
            "  }";


    /**
     * The reversed lucky number '22' equals card1's reversed number. A map keyed on reversed
     * numbers would therefore keep only one of the two cards. The upright number '13' follows the
     * suffix-minus-one rule.
     */
    String card14 = "{\n" +
            "    ch_name: '死神',\n" +
            "    en_name: 'Death',\n" +
            "    meaning_upright:\n" +
            "      '死神常常被误解,其实它很少与真正的死亡有关。这张牌主要代表结束和新的开始,变革和转型。当死神出现时,可能意味着你需要放弃某些过去的习惯、关系或情境,为新的机会腾出空间。这是一个放下旧事、接受新生的时刻。',\n" +
            "    suitable_upright:\n" +
            "      '整理旧物,结束不再适合的关系,放弃陈旧的习惯,寻找新的机会,面对必要的变革。',\n" +
            "    unsuitable_upright:\n" +
            "      '坚守过去,抵抗变化,过分念旧,避免必要的决断。',\n" +
            "    meaning_reversed:\n" +
            "      '抵抗改变、拖延或逃避结束。你可能在某个已经过时的状况中过于停滞,需要鼓起勇气来结束它。',\n" +
            "    suitable_reversed:\n" +
            "      '接受和面对即将到来的变化、寻求帮助或建议、放手让事情自然发展。',\n" +
            "    unsuitable_reversed: '固执己见、逆流而动。',\n" +
            "    lucky_color_upright: '黑色',\n" +
            "    lucky_number_upright: '13',\n" +
            "    lucky_food_upright: '石榴',\n" +
            "    lucky_color_reversed: '深灰色',\n" +
            "    lucky_number_reversed: '22',\n" +
            "    lucky_food_reversed: '红酒',\n" +
            "    img_url: 'https://static.tarot.example/image/common/tarot/20230817/1692106000573665280死神.png'\n" +
            "  }";


    /**
     * Inside each record, the embedded newline characters fall only between a key and its value,
     * or after a value's trailing comma. They never fall inside a value. A line-based reader can
     * take each value whole from a single line, either the key's own line or the one right after
     * it.
     */
    String card15 = "{\n" +
            "    ch_name: '节制',\n" +
            "    en_name: 'Temperance',\n" +
            "    meaning_upright:\n" +
            "      '节制代表平衡、和谐与中庸之道。当这张牌出现时,它提醒你生活中的各个方面都需要均衡,无论是工作与休息、给予与接受,还是梦想与现实。节制是一种内在的艺术,它鼓励你在各种极端之间找到平衡点,创造和谐与完整。这张牌也暗示通过调整和适应,你可以更好地实现目标和愿望。',\n" +
            "    suitable_upright:\n" +
            "      '反思生活中的不平衡之处,调整计划,冥想或练习瑜伽以找回内心的平静,与人协商妥协,寻找共同点。',\n" +
            "    unsuitable_upright:\n" +
            "      '冲动行事,盲目跟随,偏激判断,忽视自己的需求。',\n" +
            "    meaning_reversed:\n" +
            "      '节制逆位可能意味着你的生活中存在某种不和谐或失衡。也许是你的关系、工作、健康或内心世界需要注意。逆位的节制鼓励你面对这些失衡,寻求恢复平衡的方式,不要避免或否认。这也可能是一个提醒,告诉你过度的追求或过度的克制都不是长久之计。',\n" +
            "    suitable_reversed:\n" +
            "      '识别并解决生活中的紧张关系,避免极端行为,寻找和谐的解决方案,听取他人的意见。',\n" +
            "    unsuitable_reversed: '拒绝妥协,坚持己见,过度放纵,逃避责任。',\n" +
            "    lucky_color_upright: '土黄色',\n" +
            "    lucky_number_upright: '14',\n" +
            "    lucky_food_upright: '面包',\n" +
            "    lucky_color_reversed: '斑纹色',\n" +
            "    lucky_number_reversed: '23',\n" +
            "    lucky_food_reversed: '坚果',\n" +
            "    img_url: 'https://static.tarot.example/image/common/tarot/20230817/1692106004344344576节制.png'\n" +
            "  }";


    /**
     * The image file name uses different characters from ch_name, the third such record after
     * card3 and card13. The reversed meaning also holds curly double quotes. The reversed number
     * '30' breaks the +9 gap that most earlier cards show, with upright '15'.
     */
    String card16 = " {\n" +
            "    ch_name: '恶魔',\n" +
            "    en_name: 'The Devil',\n" +
            "    meaning_upright:\n" +
            "      '恶魔牌常常与诱惑、束缚和物质上的过度依赖相联系。它可能指向你生活中的某种依赖或不健康的习惯,可能是物质上的,如金钱,也可能是情感上的,如一段有毒的关系。它提醒我们,有时候外界的束缚并不如我们自身对自己设置的限制那么强。',\n" +
            "    suitable_upright:\n" +
            "      '对自己的习惯进行深入的反思、尝试摆脱不良的依赖、为自己设定健康的界限。',\n" +
            "    unsuitable_upright:\n" +
            "      '冲动消费、陷入或深化不健康的关系、忽视自己的身体和心灵的需求。',\n" +
            "    meaning_reversed:\n" +
            "      '释放、摆脱束缚、觉醒。逆位的恶魔牌暗示你正在从某种束缚中解脱出来,或者至少正在努力这么做。这是一个对过去的不健康习惯说“不”的时刻,同时也是向前看,寻找更健康、更平衡生活方式的机会。',\n" +
            "    suitable_reversed:\n" +
            "      '重新评估你的价值观、摆脱不良习惯、开始新的健康生活方式。',\n" +
            "    unsuitable_reversed: '回到过去的陷阱、忽略新的机会。',\n" +
            "    lucky_color_upright: '深红色',\n" +
            "    lucky_number_upright: '15',\n" +
            "    lucky_food_upright: '黑巧克力',\n" +
            "    lucky_color_reversed: '亮银色',\n" +
            "    lucky_number_reversed: '30',\n" +
            "    lucky_food_reversed: '浆果',\n" +
            "    img_url: 'https://static.tarot.example/image/common/tarot/20230817/1692106008345710592魔鬼.png'\n" +
            "  }";


    /**
     * The record opens with two leading spaces, like card1, card2 and card7. Upright '16' follows
     * the suffix rule, and the reversed number is '29'. Reversed numbers are not in ascending
     * order across the cards: card16 holds 30 and this card holds 29.
     */
    String card17 = "  {\n" +
            "    ch_name: '高塔',\n" +
            "    en_name: 'The Tower',\n" +
            "    meaning_upright:\n" +
            "      '高塔牌通常与突如其来的变革、打破常规和突发事件相关。这种改变可能是出乎意料的,但长期看来,可能是必要的和有益的。它提醒我们,在生活中不可避免地会有打破平稳的时刻,但这也为我们提供了建设新的、更稳固基础的机会。',\n" +
            "    suitable_upright:\n" +
            "      '接受变化、制定应对突发事件的计划、为可能的不稳定因素做好准备。',\n" +
            "    unsuitable_upright: '坚守陈规、无视即将来临的变革。',\n" +
            "    meaning_reversed:\n" +
            "      '逃避现实、害怕改变、错过了改变的机会。虽然改变可能已经发生,但你可能还未从中恢复,或者在避免接受现实。这是一个重新评估自己,寻找新的方法和视角以适应现状的时刻。',\n" +
            "    suitable_reversed: '进行反思、寻找新的途径和策略、积极面对挑战。',\n" +
            "    unsuitable_reversed: '持续逃避、延后必要的决策。',\n" +
            "    lucky_color_upright: '雷暴灰',\n" +
            "    lucky_number_upright: '16',\n" +
            "    lucky_food_upright: '生姜',\n" +
            "    lucky_color_reversed: '土色',\n" +
            "    lucky_number_reversed: '29',\n" +
            "    lucky_food_reversed: '菠菜',\n" +
            "    img_url: 'https://static.tarot.example/image/common/tarot/20230817/1692106006181449728高塔.png'\n" +
            "  }";


    /**
     * The reversed lucky food repeats the upright food of card4 and card13. The food strings can
     * appear as upright in one card and reversed in another, so the position of a value can't be
     * inferred from its text. The numbers are upright '17' and reversed '32'.
     */
    String card18 = "{\n" +
            "    ch_name: '星星',\n" +
            "    en_name: 'The Star',\n" +
            "    meaning_upright:\n" +
            "      '星星牌象征希望、启示和宁静。它展现了一个疗愈的时刻,暗示你正处于与宇宙能量连接的状态,能够看到事物的真实本质和可能性。这是一张正面的、充满鼓励的牌,表示在黑暗之后,光明即将到来。',\n" +
            "    suitable_upright:\n" +
            "      '冥想、放松、进行创意活动、与大自然建立联系,以及从更高的视角看待问题。',\n" +
            "    unsuitable_upright: '被悲观情绪所困,忽略周围的美好和希望。',\n" +
            "    meaning_reversed:\n" +
            "      '失去希望、悲观、失望或失去方向。在这种状态下,你可能感到与你的梦想和目标断裂,或者感到迷茫和孤独。但即使如此,逆位的星星依然提醒你,希望仍然存在。',\n" +
            "    suitable_reversed:\n" +
            "      '寻求指导、与亲近的人分享感受、进行反思,重新找到你的方向。',\n" +
            "    unsuitable_reversed: '持续沉浸在消极情绪中,忽视身边的支持。',\n" +
            "    lucky_color_upright: '星光蓝',\n" +
            "    lucky_number_upright: '17',\n" +
            "    lucky_food_upright: '蓝莓',\n" +
            "    lucky_color_reversed: '灰霾色',\n" +
            "    lucky_number_reversed: '32',\n" +
            "    lucky_food_reversed: '蜂蜜',\n" +
            "    img_url: 'https://static.tarot.example/image/common/tarot/20230817/1692105986505969664星星.png'\n" +
            "  }";


    /**
     * The upright lucky color is the same text as card3's upright color, and the reversed food
     * matches card10's reversed food. The numbers are upright '18' and reversed '27'. The record
     * opens with one leading space.
     */
    String card19 = " {\n" +
            "    ch_name: '月亮',\n" +
            "    en_name: 'The Moon',\n" +
            "    meaning_upright:\n" +
            "      '月亮牌与直觉、梦境和内在的不确定性紧密相连。它揭示了隐藏的事物,可能是潜意识的恐惧或欲望,或是被掩盖的真相。在月亮的微光下,现实可能会显得扭曲或模糊,因此这张牌鼓励你信任你的直觉,而不是外在的表象。',\n" +
            "    suitable_upright:\n" +
            "      '进行冥想、记梦、深入自己的情感和直觉、探索潜意识。',\n" +
            "    unsuitable_upright: '做重要决策仅基于表面的信息、忽略直觉。',\n" +
            "    meaning_reversed:\n" +
            "      '误解、幻觉、拒绝看到事实。月亮牌逆位可能意味着你在某个问题上被误导或避免面对某些事实。此时,你可能需要其他人的意见来揭示真相。',\n" +
            "    suitable_reversed:\n" +
            "      '寻求外部建议、避免依赖不确定的情绪、与可信赖的人交谈。',\n" +
            "    unsuitable_reversed: '坚持你的幻觉、忽视其他人的意见。',\n" +
            "    lucky_color_upright: '银色',\n" +
            "    lucky_number_upright: '18',\n" +
            "    lucky_food_upright: '香蕉',\n" +
            "    lucky_color_reversed: '冷灰色',\n" +
            "    lucky_number_reversed: '27',\n" +
            "    lucky_food_reversed: '核桃',\n" +
            "    img_url: 'https://static.tarot.example/image/common/tarot/20230817/1692105986967343104月亮.png'\n" +
            "  }";


    /**
     * Upright '19' matches suffix 20 minus 1, and the reversed number is '28'. Like every record,
     * all fifteen keys are present, so a reader that requires each key finds them here too.
     */
    String card20 = "{\n" +
            "    ch_name: '太阳',\n" +
            "    en_name: 'The Sun',\n" +
            "    meaning_upright:\n" +
            "      '太阳牌象征成功、活力和纯真的喜悦。它照亮你的道路,带来光明和正能量,代表了一个充满希望和乐观的时期。太阳牌表示在所有方面都会取得成功,是个完美的时刻,将冲刷掉所有的阴霾和疑虑。',\n" +
            "    suitable_upright:\n" +
            "      '展现自己、启动新项目、与他人分享快乐、户外活动、表现真实的自己。',\n" +
            "    unsuitable_upright: '待在阴暗的地方、隐藏自己、回避社交活动。',\n" +
            "    meaning_reversed:\n" +
            "      '失望、缺乏信心、过于乐观。太阳牌逆位可能意味着你当前正经历一个光明不足或挑战重重的时期。可能是你的期望太高,导致了失望,或者你忽视了一些重要的细节。此时,重要的是重新评估,并调整你的方向。',\n" +
            "    suitable_reversed:\n" +
            "      '进行反思、设定合理的目标、谨慎行事、寻求他人的意见。',\n" +
            "    unsuitable_reversed: '盲目乐观、冒然行事、过于自信。',\n" +
            "    lucky_color_upright: '金黄色',\n" +
            "    lucky_number_upright: '19',\n" +
            "    lucky_food_upright: '橙子',\n" +
            "    lucky_color_reversed: '淡黄色',\n" +
            "    lucky_number_reversed: '28',\n" +
            "    lucky_food_reversed: '柠檬',\n" +
            "    img_url: 'https://static.tarot.example/image/common/tarot/20230817/1692105939009671168太阳.png'\n" +
            "  }";


    /**
     * All three reversed lucky values, color, number '33' and food, are identical to card22's.
     * Code that groups or deduplicates cards by their reversed lucky values would merge these two.
     * The English name 'Judgement' has no leading article.
     */
    String card21 = " {\n" +
            "    ch_name: '审判',\n" +
            "    en_name: 'Judgement',\n" +
            "    meaning_upright:\n" +
            "      '审判牌与觉醒、复兴和内在的召唤有关。这是一个深入自我,审视过去,为将来做好准备的时刻。它代表了一个重要的阶段转换,可能意味着一个新的开始或生活中某个阶段的结束。它提醒你听从内心的声音,并准备好迎接新的机会。',\n" +
            "    suitable_upright:\n" +
            "      '反思自己的生活,放手那些不再为你服务的事物,开始新的章节,对自己的行为和决策进行自我评估。',\n" +
            "    unsuitable_upright: '逃避责任,忽略自己内在的召唤。',\n" +
            "    meaning_reversed:\n" +
            "      '逃避责任、否认自己的真实情感或需求、自我批判。审判牌逆位提醒你,你可能正在回避某个重要的真相或拒绝接受自己的过去。这是个解决旧问题,放手并前进的好时机。',\n" +
            "    suitable_reversed:\n" +
            "      '寻找教训,原谅自己的过去,开始治愈的过程,与他人交流心得。',\n" +
            "    unsuitable_reversed: '对自己过于苛刻,持续逃避问题。',\n" +
            "    lucky_color_upright: '深紫色',\n" +
            "    lucky_number_upright: '20',\n" +
            "    lucky_food_upright: '红枣',\n" +
            "    lucky_color_reversed: '灰色',\n" +
            "    lucky_number_reversed: '33',\n" +
            "    lucky_food_reversed: '绿茶',\n" +
            "    img_url: 'https://static.tarot.example/image/common/tarot/20230817/1692105968990556160审判.png'\n" +
            "  }";


    /**
     * This is the last of the twenty-two constants and carries the highest upright number, '21'
     * (suffix 22 minus 1). Code that picks a card at random must map indexes 1 through 22
     * inclusive, or 0 through 21 by the upright number, to reach both card1 and this one.
     */
    String card22 = "{\n" +
            "    ch_name: '世界',\n" +
            "    en_name: 'The World',\n" +
            "    meaning_upright:\n" +
            "      '世界牌象征完成、成功和完整性。这是大阿尔卡纳中的最后一张牌,代表了旅程的结束和一个周期的完成。当你抽到这张牌时,它通常意味着你已经完成了某个阶段或项目,并为下一个阶段做好了准备。你的努力得到了回报,所有的挑战和困难都已成为过去。',\n" +
            "    suitable_upright:\n" +
            "      '庆祝自己的成就,策划未来,分享你的成功故事,为新的旅程做准备。',\n" +
            "    unsuitable_upright: '回避责任,停滞不前,忽视过去的经验。',\n" +
            "    meaning_reversed:\n" +
            "      '推迟、不完整、拖延。世界牌逆位意味着你可能遇到了障碍,无法完成某项任务或进入新的生活阶段。这可能是由于外部因素或你自己的内部抗拒。现在是时候找出这些阻碍,并采取行动克服它们。',\n" +
            "    suitable_reversed:\n" +
            "      '制定详细计划,寻找支持,克服障碍,以决心和意志力向前推进。',\n" +
            "    unsuitable_reversed: '放弃、逃避、持续推迟。',\n" +
            "    lucky_color_upright: '金色',\n" +
            "    lucky_number_upright: '21',\n" +
            "    lucky_food_upright: '杏仁',\n" +
            "    lucky_color_reversed: '灰色',\n" +
            "    lucky_number_reversed: '33',\n" +
            "    lucky_food_reversed: '绿茶',\n" +
            "    img_url: 'https://static.tarot.example/image/common/tarot/20230817/1692105917492891648世界.png'\n" +
            "  }";

}
